/*
 * Stand-in for the Parse Facebook utilities: Facebook sign-in is not rebuilt, and no served
 * package has initialize(String). It takes the Facebook app id that the app hands it at start and
 * sets nothing up.
 */
package com.parse;

public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    public static void initialize(String appId) {
    }
}
