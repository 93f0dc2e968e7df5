/*
 * Picks an ad network from a server answer and routes readiness checks and show calls to the
 * Vungle, Audience Network or Unity Ads wrappers. The chosen network and placement live in two
 * static fields that every method shares. checkAdsReady fills them on first use through
 * requestAdsSwitch with the "adsselect" action, and showAd and notifyAdsReady read them later.
 * Until checkAdsReady has stored a type, showAd falls back to Unity Ads. requestAdsSwitch is the
 * single path to the server and turns a missing user id into onCancel.
 */
package com.welnemex.sdk.core.control;

import static com.welnemex.sdk.core.common.ErrorCodes.ERROR_NULL_RESPONSE;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.Ads.AdsResponse;
import com.welnemex.sdk.core.api.Ads.AdsSwitchRequest;
import com.welnemex.sdk.core.api.CommonRequests.BaseUserRequest;
import com.welnemex.sdk.core.thirdparty.facebook.ads.AudienceNetworkApi;
import com.welnemex.sdk.core.thirdparty.unity.UnityAdsApi;
import com.welnemex.sdk.core.thirdparty.vungle.VungleApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AdsControl {

    public static final String TAG = "AdsControl";

    /**
     * Empty means no network has been chosen. checkAdsReady treats empty as the signal to ask the
     * server, and resets it to empty on cancel or error so the next call asks again.
     */
    private static String adsType = "";
    private static String adsPosition = "";

    /**
     * Only an exact match picks vungle, facebook, applovin or google. Any other string, including
     * empty, reaches default and asks Unity Ads, so "admob" would check Unity. applovin and google
     * always report not ready.
     */
    private static boolean isAdReadyForType(final Activity activity, ISDK.AdsListener listener) {
        BlackLog.showLogI(TAG, "InitAdsType -> " + adsType);
        switch (adsType) {
            case "vungle":
                return VungleApi.getInstance().advertReady(activity, adsPosition, listener);
            case "facebook":
                return AudienceNetworkApi.getInstance().advertReady(activity, adsPosition, listener);
            case "unity":
            // any unknown type falls back to Unity Ads
            default:
                return UnityAdsApi.getInstance().advertReady(activity, adsPosition, listener);
            case "applovin":
                BlackLog.showLogE(TAG, "缺少 Applovin Ads");
                return false;
            case "google":
                return false;
        }
    }

    /**
     * Asks the server with the "adsready" action, passes its success flag to the listener and
     * reports an "adsready" event with 1 or 0. A cancel, including one caused by a missing user
     * id, tells the listener false without reporting an event.
     */
    public static void notifyAdsReady(final Activity activity, final ISDK.AdsListener listener) {
        BlackLog.showLogD("switchReady");

        AdsControl.requestAdsSwitch(activity, "adsready", new ISDK.Callback<AdsResponse>() {
            @Override
            public void onSuccess(AdsResponse response) {
                if (response.isSuccess()) {
                    listener.onAdsReady(true);
                    LogReportControl.reportEventWithExtra(activity, AdsControl.adsType, AdsControl.adsPosition, "adsready", 1);
                } else {
                    listener.onAdsReady(false);
                    LogReportControl.reportEventWithExtra(activity, AdsControl.adsType, AdsControl.adsPosition, "adsready", 0);
                }
            }

            @Override
            public void onCancel() {
                listener.onAdsReady(false);
            }

            @Override
            public void onError(ErrorInfo error) {
                listener.onAdsReady(false);
                LogReportControl.reportEventWithExtra(activity, AdsControl.adsType, AdsControl.adsPosition, "adsready", 0);
            }
        });

    }

    /**
     * Returns false at once while no network is chosen. In that path the boolean from
     * isAdReadyForType is not passed back, and the listener is only handed to the network wrapper.
     * Once a type is stored, later calls answer synchronously.
     */
    public static boolean checkAdsReady(final Activity activity, final ISDK.AdsListener listener) {
        if (TextUtils.isEmpty(adsType)) {
            AdsControl.requestAdsSwitch(activity, "adsselect", new ISDK.Callback<AdsResponse>() {
                @Override
                public void onSuccess(AdsResponse response) {
                    adsType = response.getAdsType();
                    adsPosition = response.getAdsPosition();

                    BlackLog.showLogI(TAG, "AdsType -> " + adsType + "AdsPosition -> " + adsPosition);
                    AdsControl.isAdReadyForType(activity, listener);
                }

                @Override
                public void onCancel() {
                    adsType = "";
                }

                @Override
                public void onError(ErrorInfo error) {
                    adsType = "";
                }
            });
            return false;
        } else {
            return AdsControl.isAdReadyForType(activity, listener);
        }
    }

    /**
     * Uses the same dispatch as isAdReadyForType, so an unset or unknown type is shown through
     * Unity Ads. Returns whether the wrapper reported showing the ad.
     */
    public static boolean showAd(Activity activity){
        boolean isAdShow = false;
        switch (adsType) {
            case "vungle":
                isAdShow = VungleApi.getInstance().advertShow(activity);
                break;
            case "facebook":
                isAdShow = AudienceNetworkApi.getInstance().advertShow(activity);
                break;
            case "unity":
            // any unknown type falls back to Unity Ads
            default:
                isAdShow = UnityAdsApi.getInstance().advertShow(activity);
                break;
            case "applovin":
                BlackLog.showLogE(TAG, "缺少 Applovin Ads");
                isAdShow = false;
                break;
            case "google":
                isAdShow = false;
                break;
        }
        return isAdShow;
    }

    /**
     * Destroys only the Vungle and Audience Network wrappers; Unity Ads is not touched here.
     */
    public static void destroyAds(){
        VungleApi.getInstance().onDestroy();
        AudienceNetworkApi.getInstance().onDestroy();
    }

    public static void resumeAds(){
    }

    public static void pauseAds(){
    }

    /**
     * Success needs both a transport success and a BaseEntity.Response success flag; the same
     * string is then parsed again into an AdsResponse. A failed flag becomes ERROR_NULL_RESPONSE.
     * Each use of the callback checks it for null.
     */
    private static void requestAdsSwitch(Activity activity, String ads_type, final ISDK.Callback<AdsResponse> callback) {
        BaseUserRequest request;
        BlackLog.showLogD(TAG, "getVideoAdsSwitch reportAsync() is called");
        request = new AdsSwitchRequest(activity, ads_type);
        if (!request.isHaveUserId()) {
            BlackLog.showLogE(TAG, "Get VideoAds Switch user id is Empty");
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {

            @Override
            public void onSuccess(String result) {
                BaseEntity.Response resp = new BaseEntity.Response(result);
                if (resp.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(new AdsResponse(result));
                    }
                } else {
                    if (callback != null)
                        callback.onError(ERROR_NULL_RESPONSE);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null)
                    callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null)
                    callback.onError(error);
            }
        });
    }
}
