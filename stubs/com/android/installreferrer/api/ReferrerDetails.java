// Stand-in for the install referrer's ReferrerDetails: an organic install.
package com.android.installreferrer.api;

/**
 * Always this fixed string.
 */
public class ReferrerDetails { public String getInstallReferrer() { return "utm_source=google-play&utm_medium=organic"; } }
