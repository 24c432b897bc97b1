package com.appsflyer.adx.custom;

/**
 * Stand-in for the ad SDK's set-up call (com.appsflyer.adx.custom.Util, not served): a no-op, since no ads are shown.
 */
public final class Util {

    private Util() {
    }

    public static void initSDK() {
    }
}
