// Stand-in for the Facebook SDK's LoginResult (a successful sign-in; carries nothing here).
package com.facebook.login;

public class LoginResult {
}
