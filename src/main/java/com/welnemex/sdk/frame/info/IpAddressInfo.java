/*
 * Tracks CDN resource requests by launch time, reports those still unfinished after 30 seconds,
 * and separately resolves a URL's host to an IP string. cdnResourcesRequestFlowLaunch records a
 * URL with its start time in a shared static insertion-ordered map and starts a 35-second check on
 * the handler when the map was empty or absent. The complete and error calls take URLs back out of
 * that map. Each handler check removes entries older than 30 seconds, reports them together on a
 * background thread, then reschedules from the oldest remaining entry or drops the map.
 */
package com.welnemex.sdk.frame.info;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.data.entity.CdnInfoEntity;
import com.welnemex.sdk.frame.util.NetUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取Url对应的Ip, 并统计CDN资源请求是否超时
 */
public class IpAddressInfo {

    private static final String TAG = "IpAddressInfo";
    /**
     * URL to launch time in milliseconds; LinkedHashMap keeps insertion order, so the first entry
     * is the earliest recorded URL, which the rescheduling step relies on.
     */
    private static LinkedHashMap<String, Long> cdnUrlMap;
    /**
     * Marks the timeout-check message; handleMessage ignores every other what value.
     */
    private static final int TIME_WHAT = 123456789;
    /**
     * A pending URL older than this many milliseconds counts as slow.
     */
    private static final long LOW_DURATION = 30 * 1000;
    /**
     * Delay before the first check after a launch, and the base for each rescheduled delay.
     */
    private static final long CYCLE_DURATION = 35 * 1000;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that initializes this
     * class, so checks run on that thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            BlackLog.showLogD(TAG, "handleMessage called");
            if (msg.what == TIME_WHAT) {
                final Activity activity = Core.getGameActivity();
                if (activity == null) {
                    BlackLog.showLogE(TAG, "Core.getGameActivity == null");
                    return;
                }
                // With nothing pending no new message is sent; the next launch sees an empty map
                // and starts a fresh cycle.
                if (cdnUrlMap == null || cdnUrlMap.size() <= 0) {
                    return;
                }
                // One timestamp for the whole pass, so every entry's age is measured against the
                // same instant.
                final long currentTimeMillis = System.currentTimeMillis();
                final List<String> list = new ArrayList<>();
                Iterator<Map.Entry<String, Long>> iterator = cdnUrlMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> entry = iterator.next();
                    String urlKey = entry.getKey();
                    long urlTimeMillis = entry.getValue();
                    long runTime = currentTimeMillis - urlTimeMillis;
                    // Strictly greater: an entry exactly 30000 ms old stays for the next pass.
                    if (runTime > LOW_DURATION) {
                        BlackLog.showLogD(TAG, "runTime: " + runTime + " url:" + urlKey + " urlTimeMillis:" + urlTimeMillis);
                        boolean isAdd = list.add(urlKey);
                        if (isAdd) {
                            BlackLog.showLogD(TAG, "add List<String> urlKey:" + urlKey);
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException; a URL reported here is no longer
                            // tracked, so its later complete call reaches the debug-toast branch.
                            iterator.remove();
                            BlackLog.showLogD(TAG, "remove LinkedHashMap<String, Long> -> iterator : " + iterator.toString());
                        }
                    }
                }
                BlackLog.showLogD(TAG, "List<String> Report start called");
                if (list != null && list.size() > 0) {
                    final String[] urls = list.toArray(new String[list.size()]);
                    BlackLog.showLogI(TAG, "Report urls -> " + Arrays.toString(urls));
                    // Sending is gated by the slow-request flag; the request runs on a new thread
                    // rather than on the handler's thread, and the activity is fetched again
                    // there.
                    if (LaunchState.cdnResourcesSlowRequestControl) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = Core.getGameActivity();
                                NetUtil.SynAccess(new CdnInfoEntity.Request(activity, urls));
                                BlackLog.showLogI(TAG, "Report CdnInfoEntity.Request send ");
                            }
                        }).start();
                    } else {
                        BlackLog.showLogW(TAG, "cdnResourcesRequestFlowError" + " CdnResourcesRequestControl: false" + " -> urls:" + Arrays.toString(urls));
                    }
                } else {
                    BlackLog.showLogI(TAG, "Report List<String> == null || size() < 0");
                }
                if (cdnUrlMap != null && cdnUrlMap.size() > 0) {
                    Map.Entry<String, Long> firstEntry = null;
                    Message nextMsg = new Message();
                    nextMsg.what = TIME_WHAT;
                    Iterator<Map.Entry<String, Long>> it2 = cdnUrlMap.entrySet().iterator();
                    while (it2.hasNext()) {
                        firstEntry = it2.next();
                        break;
                    }
                    if (firstEntry == null) {
                        return;
                    }
                    String firstUrl = firstEntry.getKey();
                    long firstUrlTimeMillis = firstEntry.getValue();
                    BlackLog.showLogW(TAG, "firstEntry -> firstUrl:" + firstUrl + " firstUrlTimeMillis:" + firstUrlTimeMillis);
                    BlackLog.showLogW(TAG, "firstEntry -> currentTimeMillis:" + currentTimeMillis + " firstUrlTimeMillis:" + firstUrlTimeMillis);
                    // 下次检查时间按最早记录的Url重新计算
                    long replaceDuration = CYCLE_DURATION - (currentTimeMillis - firstUrlTimeMillis);
                    handler.sendMessageDelayed(nextMsg, replaceDuration > 0 ? replaceDuration : CYCLE_DURATION);
                    BlackLog.showLogW(TAG, "sendMessageDelayed Again ~ ");
                    return;
                }
                // Reached only when this pass reported every entry; a null map makes the next
                // launch create a new one and schedule a new check.
                cdnUrlMap = null;
                BlackLog.showLogW(TAG, "sendMessageDelayed Over ~");
            }
        }
    };

    /**
     * 输入URL获取域名
     */
    private static String getHostNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.indexOf("https://") == 0 || url.indexOf("http://") == 0) {
            BlackLog.showLogD("getHostNameByUrl url -> " + url);
            int startAppend = url.indexOf("://") + 3;
            int endAppend = url.indexOf("/", startAppend);
            // indexOf returns -1 when no path follows the host, so the rest of the string is the
            // host.
            if (endAppend > 0) {
                return url.substring(startAppend, endAppend);
            } else {
                return url.substring(startAppend);
            }
        } else {
            return null;
        }
    }

    /**
     * Removing the URL before a check stops it being reported as slow; an unknown URL, such as one
     * already reported, only shows a debug toast.
     */
    public static void cdnResourcesRequestFlowComplete(Context ctx, String url) {
        if (!TextUtils.isEmpty(url) && cdnUrlMap != null) {
            if (cdnUrlMap.containsKey(url)) {
                cdnUrlMap.remove(url);
                BlackLog.showLogI(TAG, "remove LinkedHashMap<String, Long> url:" + url);
            } else {
                CustomLog.debugToast(ctx, "cdnResourcesRequestFlowComplete remove key no found !! (" + url + ")");
            }
        }
    }

    /**
     * Gated by the general request flag, not the slow-request flag used by the timed check.
     */
    public static void cdnResourcesRequestFlowError(final Context ctx, final String url, final String extData) {
        if (LaunchState.cdnResourcesRequestControl) {
            // Dropping the URL from the timing map keeps a failed request from also being reported
            // as slow.
            if (!TextUtils.isEmpty(url) && cdnUrlMap != null) {
                if (cdnUrlMap.containsKey(url)) {
                    cdnUrlMap.remove(url);
                    BlackLog.showLogI(TAG, "remove LinkedHashMap<String, Long> Error Url:" + url);
                }
            }
            // The error report with extData is sent whether or not the URL was tracked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetUtil.SynAccess(new CdnInfoEntity.Request(ctx, url, extData));
                }
            }).start();
        } else {
            BlackLog.showLogW(TAG, "cdnResourcesRequestFlowError" + " CdnResourcesRequestControl: false" + " -> url:" + url + " extData:" + extData);
        }
    }

    public static void cdnResourcesRequestFlowLaunch(Context ctx, String url) {
        // A launch only schedules a check when the map is absent or empty; otherwise the pending
        // check covers the new entry.
        if (cdnUrlMap == null || cdnUrlMap.size() <= 0) {
            cdnUrlMap = new LinkedHashMap<>();
            Message msg = new Message();
            msg.what = TIME_WHAT;
            handler.sendMessageDelayed(msg, CYCLE_DURATION);
            BlackLog.showLogW(TAG, "sendMessageDelayed start ~");
        }
        Long putTime = System.currentTimeMillis();
        // Re-launching a URL updates its time, but LinkedHashMap keeps its original position in
        // the order.
        cdnUrlMap.put(url, putTime);
        BlackLog.showLogI(TAG, "put LinkedHashMap<String, Long> put -> url:" + url + " putTime:" + putTime);
    }

    /**
     * Returns null for a missing or non-http URL, "UnknownHost" when resolution fails, otherwise
     * the textual address that InetAddress.getByName returns.
     */
    public static String getHostIpByHostName(String url) {
        String hostName = getHostNameByUrl(url);
        if (TextUtils.isEmpty(hostName)) {
            return null;
        }
        BlackLog.showLogD("getHostNameByUrl hostName -> " + hostName);
        String ipAddress = null;
        try {
            // getByName performs a DNS lookup and can block the calling thread.
            InetAddress address = InetAddress.getByName(hostName);
            ipAddress = address.getHostAddress();
            BlackLog.showLogD("getHostNameByUrl ipAddress -> " + ipAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            ipAddress = "UnknownHost";
        } catch (Exception e) {
            e.printStackTrace();
            ipAddress = "UnknownHost";
        }
        return ipAddress;
    }
}
