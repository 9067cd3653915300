// Stand-in for the install referrer's InstallReferrerStateListener.
package com.android.installreferrer.api;

/**
 * Lacks onInstallReferrerServiceDisconnected.
 */
public interface InstallReferrerStateListener { void onInstallReferrerSetupFinished(int responseCode); }
