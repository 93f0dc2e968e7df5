// Stand-in for Unity Ads 3.x (ad service; not rebuilt): its ad activity, named only in presence checks.
package com.unity3d.services.ads.adunit;

public class AdUnitSoftwareActivity {
}
