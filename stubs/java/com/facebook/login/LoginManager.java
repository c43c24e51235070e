// Stand-in for the Facebook SDK's LoginManager: asks for a sign-in by a login request to the activity.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, callback);
    }

    public void logIn(Activity activity) {
        activity.startActivityForResult(new Intent("com.facebook.login.LOGIN"), LOGIN_REQUEST_CODE);
    }
}
