// Stand-in for the Vungle SDK 6.x (ad service; not rebuilt): the seven-method play callback.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
    void onAdStart(String placementReferenceId);

    void onAdEnd(String placementReferenceId);

    @Deprecated
    void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked);

    void onAdRewarded(String placementReferenceId);

    void onAdLeftApplication(String placementReferenceId);

    void onAdClick(String placementReferenceId);

    void onError(String placementReferenceId, VungleException exception);
}
