// Stand-in for the Firebase Functions client (not served here): callable functions are reached
// over HTTP at the base URL of the translatez.functions.url setting (no Firebase project is
// configured, so there is no other address).
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        // Ignores the Firebase project settings; an unset property gives the URL "null/" plus the
        // name, and the call then fails.
        return new HttpsCallableReference(System.getProperty("translatez.functions.url") + "/" + name);
    }
}
