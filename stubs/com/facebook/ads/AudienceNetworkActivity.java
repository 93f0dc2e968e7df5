// Stand-in for Meta Audience Network 5.x (ad service; not rebuilt): its ad activity, named only in a presence check.
package com.facebook.ads;

public class AudienceNetworkActivity {
}
