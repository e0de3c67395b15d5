/*
 * Builds the server addresses used by the network layer, reading the base and tracking addresses
 * from system properties on each call. It also holds the timeouts in seconds that NetworkManager's
 * setters change and NetworkProvider reads when it builds the HTTP client.
 */
package com.dalvevo.android.internal.network;

public final class NetworkEndPoint {
    static long DEFAULT_READ_TIMEOUT = 60;
    static long DEFAULT_WRITE_TIMEOUT = 60;
    static long DEFAULT_CONNECT_TIMEOUT = 60;

    /**
     * The parts are joined by plain concatenation, so a base override must end with a slash for
     * the version path to attach correctly.
     */
    public static String getAPI_URL() {
        return getBASE_URL() + getVersion();
    }

    public static String getRESOURCE_URL() {
        return getBASE_URL() + "upload/image/";
    }

    /**
     * The system property esdk.base_url points the SDK at another server.
     */
    public static String getBASE_URL() {
        return System.getProperty("esdk.base_url", "https://sdkapi.sdkvendor.example/");
    }

    public static String getTRACKING_URL() {
        return System.getProperty("esdk.tracking_url", "https://sdkkpi.sdkvendor.example/tracking");
    }

    public static String getVersion() {
        return "mobi-v1.2/";
    }

}
