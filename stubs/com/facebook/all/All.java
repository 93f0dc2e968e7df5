// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): All, named only in presence checks.
package com.facebook.all;

public class All {
}
