// Stand-in for Firebase Instance ID (not rebuilt): named only in a presence check.
package com.google.firebase.iid.internal;

public interface FirebaseInstanceIdInternal {
}
