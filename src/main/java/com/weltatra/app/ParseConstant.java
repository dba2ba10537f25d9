package com.weltatra.app;

class ParseConstant {
    /**
     * These values are read once, when MainApplication initializes Parse. The system property
     * parse.server points the app at another server, such as the local one of stubs/.
     */
    static final String APP_ID = "YOUR_PARSE_APPLICATION_ID";
    static final String CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    static final String SERVER_URL = System.getProperty("parse.server", "https://parse.example/parse");
}
