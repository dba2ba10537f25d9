package com.weltatra.app;

class ParseConstant {
    /**
     * These values are read once, when MainApplication initializes Parse.
     */
    static final String APP_ID = "YOUR_PARSE_APPLICATION_ID";
    static final String CLIENT_ID = "YOUR_PARSE_CLIENT_KEY";
    static final String SERVER_URL = "https://parse.example/parse";
}
