// Stand-in for Facebook's SDK (a sign-in and sharing service, not rebuilt here): the app never
// initialises it, so it answers that it is not initialised.
package com.facebook;

public class FacebookSdk {
    public static boolean isInitialized() {
        return false;
    }
}
