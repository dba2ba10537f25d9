package com.parse;

/**
 * Clears the Parse SDK's static state, which outlives each test's Application under Robolectric.
 */
public class ParseTestReset {

    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
        Parse.disableLocalDatastore();
    }
}
