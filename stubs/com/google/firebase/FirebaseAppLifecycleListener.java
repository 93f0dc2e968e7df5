// Stand-in for Firebase core (not rebuilt): told when an app is deleted.
package com.google.firebase;

public interface FirebaseAppLifecycleListener {
    void onDeleted(String firebaseAppName, FirebaseOptions options);
}
