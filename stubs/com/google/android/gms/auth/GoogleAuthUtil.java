// Stand-in for Google Sign-In (play-services-auth; sign-in service, not rebuilt): GoogleAuthUtil, named only in presence checks.
package com.google.android.gms.auth;

public class GoogleAuthUtil {
}
