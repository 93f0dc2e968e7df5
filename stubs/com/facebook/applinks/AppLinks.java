// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): AppLinks, named only in presence checks.
package com.facebook.applinks;

public class AppLinks {
}
