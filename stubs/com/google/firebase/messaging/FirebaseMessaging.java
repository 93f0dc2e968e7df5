// Stand-in for Firebase Cloud Messaging (not rebuilt): named only in a presence check.
package com.google.firebase.messaging;

public class FirebaseMessaging {
}
