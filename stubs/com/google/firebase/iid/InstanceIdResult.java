// Stand-in for Firebase Instance ID (not rebuilt): the result of an instance id request.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
