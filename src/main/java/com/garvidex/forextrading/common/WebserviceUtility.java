package com.garvidex.forextrading.common;

public class WebserviceUtility {
    /**
     * Base address of the web service, ending in "/". The system property "webservice.url" sets
     * it; by default it is this machine's port 8080, where the stand-in in stubs/ listens.
     */
    public static String getURL() {
        return System.getProperty("webservice.url", "http://127.0.0.1:8080/");
    }
}
