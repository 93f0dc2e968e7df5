// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): LoginManager. Login opens FacebookActivity for result; RESULT_OK signs the
// user in with a token made from the app id and the requested permissions, RESULT_CANCELED cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onError(new FacebookException("Login failed"));
                } else {
                    callback.onSuccess(new LoginResult(signIn(data.getStringArrayListExtra(EXTRA_PERMISSIONS))));
                }
                return true;
            }
        });
    }

    private AccessToken signIn(List<String> permissions) {
        String appId = FacebookSdk.getApplicationId();
        List<String> sorted = permissions != null ? new ArrayList<>(permissions) : new ArrayList<String>();
        Collections.sort(sorted);
        String userId = String.valueOf(UUID.nameUUIDFromBytes(("user:" + appId).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
        String token = "EAA" + UUID.nameUUIDFromBytes((appId + "|" + userId + "|" + sorted).getBytes()).toString().replace("-", "");
        AccessToken accessToken = new AccessToken(token, appId, userId, sorted, null);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(userId, "Facebook User " + userId));
        return accessToken;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity);
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions != null ? new ArrayList<>(permissions) : new ArrayList<String>());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
