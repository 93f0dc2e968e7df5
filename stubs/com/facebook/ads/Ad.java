// Stand-in for Meta Audience Network 5.x (ad service; not rebuilt): an ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
