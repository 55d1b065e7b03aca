// Stand-in for the Meizu open pay SDK's PayUserManager: the signed-in Flyme pay user. No one signs in to a
// Flyme account here, so there is no pay token.
package com.meizu.open.pay.sdk.oauth;

public class PayUserManager {
    private static final PayUserManager USER = new PayUserManager();

    public static PayUserManager getPayUser() {
        return USER;
    }

    /** The pay token of the signed-in user, or null when no one is signed in. */
    public String getPayToken(boolean forceUpdate) {
        return null;
    }
}
