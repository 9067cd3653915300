// Stand-in for the Play install referrer client.
package com.android.installreferrer.api;

public class InstallReferrerClient {
    public static class InstallReferrerResponse { public static final int OK = 0; }
    public static class Builder { public InstallReferrerClient build() { return new InstallReferrerClient(); } }
    public static Builder newBuilder(android.content.Context context) { return new Builder(); }
    /**
     * Answers OK at once; Play's connects asynchronously.
     */
    public void startConnection(InstallReferrerStateListener listener) { listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK); }
    public ReferrerDetails getInstallReferrer() { return new ReferrerDetails(); }
    public void endConnection() { }
}
