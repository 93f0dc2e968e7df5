// Stand-in for Google Sign-In (play-services-auth; sign-in service, not rebuilt): SmsRetrieverClient, named only in presence checks.
package com.google.android.gms.auth.api.phone;

public class SmsRetrieverClient {
}
