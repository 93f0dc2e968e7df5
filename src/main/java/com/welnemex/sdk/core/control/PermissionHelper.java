/*
 * Runs runtime permission requests for the SDK and the game, keyed by request code, and routes the
 * system's answers back to a per-code callback. requestPermissions validates input and fills in
 * default rationale text. It then stores each code's permissions, rationale, dialog flag and
 * callback in static sparse maps and either shows an explanatory PromptDialog or calls the system
 * directly. The host activity must forward its results to handlePermissionsResult, which splits
 * granted from denied permissions. Success is reported only once every stored permission for the
 * code is held; a denial re-shows the request dialog and may offer a jump to settings.
 * buildRationaleMessage turns missing permissions into localized dialog text.
 */
package com.welnemex.sdk.core.control;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.core.content.ContextCompat;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Android 6.0 permissions Requests to help
 */
public class PermissionHelper {

    protected static final String logTag = "PermissionControl";

    /**
     * The four SDK codes are the only codes at or below 10000 that requestPermissions accepts.
     */
    public final static int SPLASH_REQUEST_CODE = 7100;
    public final static int STORAGE_REQUEST_CODE = 7101;
    public final static int NETWORK_REQUEST_CODE = 7102;
    public final static int MEDIA_REQUEST_CODE = 7103;

    // WRITE_EXTERNAL_STORAGE is never granted from Android 13 on, so the gates leave it out there.
    public static final String[] SPLASH_PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[] { Manifest.permission.INTERNET } : new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET };

    // WRITE_EXTERNAL_STORAGE is never granted from Android 13 on, so the gates leave it out there.
    public static final String[] BASIC_PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[] { Manifest.permission.INTERNET } : new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET };

    /**
     * From API 33 on, the media set holds only camera and microphone.
     */
    public static final String[] MEDIA_PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO } : new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO };

    /**
     * All four maps are static, created lazily on the first requestPermissions call, and keyed by
     * request code. A new request with the same code overwrites the earlier entry. Only the
     * callback entry is ever removed, once a result is delivered.
     */
    private static SparseBooleanArray pendingDialogFlags;
    private static SparseArray<String> pendingRationales = null;
    private static SparseArray<String[]> pendingPermissions = null;
    private static SparseArray<ISDK.Callback<String>> pendingCallbacks = null;

    /**
     * Check permission
     * 
     * @param requestCode
     *            greater than 10000: Game; 7100 - 7103: SDK
     */
    public static void requestPermissions(Activity context, int requestCode, String[] permissions, String rationale,
            boolean loadingCancel,
            ISDK.Callback<String> iCallback, boolean forceDialog) {

        // The maps are created before any validation, so after any request has been made the
        // result handlers find non-null maps.
        if (pendingDialogFlags == null) {
            pendingDialogFlags = new SparseBooleanArray();
        }
        if (pendingRationales == null) {
            pendingRationales = new SparseArray<>();
        }
        if (pendingPermissions == null) {
            pendingPermissions = new SparseArray<>();
        }
        if (pendingCallbacks == null) {
            pendingCallbacks = new SparseArray<>();
        }

        // These validation failures call iCallback.onError directly, before any callback is
        // stored.
        if (context == null) {
            CustomLog.showLogE(logTag, "requestPermissions : act is null (INCORRECT_PARAMETERS)");
            iCallback.onError(ErrorCodes.ERROR_INVALID_PARAMETERS);
            return;
        }

        // Among SDK codes, only the splash code gets a default rationale. The storage, network or
        // media code with an empty rationale fails at the empty-rationale check below.
        if (requestCode == PermissionHelper.SPLASH_REQUEST_CODE
                || requestCode == PermissionHelper.STORAGE_REQUEST_CODE
                || requestCode == PermissionHelper.NETWORK_REQUEST_CODE
                || requestCode == PermissionHelper.MEDIA_REQUEST_CODE) {

            if (requestCode == PermissionHelper.SPLASH_REQUEST_CODE && TextUtils.isEmpty(rationale)) {
                rationale = buildRationaleMessage(context, R.string.vsdk_permission_rationale_action_splash,
                        permissions);
            }

        } else {
            // Game codes must exceed 10000: 10001 passes, while 10000 and 7099 are rejected.
            if (requestCode <= 1000 * 10) {
                CustomLog.showLogE(logTag,
                        "requestPermissions : requestCode must be greater than 10000 (INCORRECT_PARAMETERS)");
                iCallback.onError(ErrorCodes.ERROR_INVALID_PARAMETERS);
                return;
            }
            if (TextUtils.isEmpty(rationale)) {
                rationale = buildRationaleMessage(context, R.string.vsdk_permission_rationale_action_continue_game,
                        permissions);
            }
        }

        // buildRationaleMessage tolerates null permissions, so this check can safely come after
        // it.
        if (permissions == null) {
            CustomLog.showLogE(logTag, "requestPermissions : permissions is null (INCORRECT_PARAMETERS)");
            iCallback.onError(ErrorCodes.ERROR_INVALID_PARAMETERS);
            return;
        }

        if (TextUtils.isEmpty(rationale)) {
            CustomLog.showLogE(logTag, "requestPermissions : rationale is Empty (INCORRECT_PARAMETERS)");
            iCallback.onError(ErrorCodes.ERROR_INVALID_PARAMETERS);
            return;
        }

        // The dialog flag and permissions are stored under the code so the denial path can rebuild
        // the dialog and recheck the grant later.
        pendingDialogFlags.put(requestCode, loadingCancel);
        pendingRationales.put(requestCode, rationale);
        pendingPermissions.put(requestCode, permissions);

        // A callback entry is written only when a callback is given or the dialog is forced.
        if (forceDialog || iCallback != null) {
            pendingCallbacks.put(requestCode, iCallback);
        }

        requestPermissionsTask(context, requestCode, permissions, rationale, loadingCancel, iCallback, forceDialog);
    }

    private static void requestPermissionsTask(Activity act, int requestCode, String[] permissions, String rationale,
            boolean loadingCancel, ISDK.Callback<String> iCallback, boolean forceDialog) {
        BlackLog.showLogD(logTag,
                "requestTask : Check Request Permission requestCode = " + requestCode
                        + " rationale = " + rationale);

        // 0.Check current permissions
        final List<String> perms = new ArrayList<>();
        // The list copy feeds shouldShowRationale and the granted handler, which both take a List.
        if (permissions != null) {
            perms.addAll(Arrays.asList(permissions));
        }

        // If every permission is already held, the request ends at once through the granted path,
        // with no dialog or system prompt.
        if (permissions == null || !hasPermissions(act, permissions)) {
            BlackLog.showLogD(logTag, "requestTask : Start Ask Request Permission");

            // 1.Whether the necessary permissions were requested before
            boolean isFirstTimeRequestNecessaryPermission = PrefsStore.getBoolean(act,
                    "Requested_Necessary_Permission", false);

            // The stored flag records that a system request was already made. If it is not set yet
            // and the game supplies no rationale resource (id zero or below), it is treated as
            // set. The first-time dialog is then skipped, and only shouldShowRationale can still
            // trigger the dialog.
            if (!isFirstTimeRequestNecessaryPermission) {
                int gameRquestNecessaryPermissionRationaleResId = GameConfig
                        .getGameRequestNecessaryPermissionsRationale(act);
                BlackLog.showLogD(logTag, "gameRequestNecessaryPermissionsRationaleResId : "
                        + gameRquestNecessaryPermissionRationaleResId);
                if (gameRquestNecessaryPermissionRationaleResId <= 0) {
                    isFirstTimeRequestNecessaryPermission = true;
                }
            }

            // 2.Dialog allowed, and not requested yet or the user wants to see the cause(with rationale)
            if ((!isFirstTimeRequestNecessaryPermission || shouldShowRationale(act, perms)) && forceDialog) {
                // Show dialog
                PromptDialog.getInstance(act).showPermissionRequest(requestCode, permissions, rationale, loadingCancel,
                        iCallback).show();
            } else {
                // Ask the system directly
                if (permissions != null) {
                    // The system prompt is used when the dialog is not forced, or when a request
                    // was made before and no rationale is due. The preference is set right after,
                    // so later calls skip the first-time dialog. Example: forceDialog true on a
                    // first run with a positive game rationale id shows the dialog; a later run
                    // where the system wants no rationale goes straight to the system prompt.
                    act.requestPermissions(permissions, requestCode);
                    PrefsStore.putBoolean(act, "Requested_Necessary_Permission", true);
                } else {
                    // Reached only with null permissions, which the public entry rejects earlier;
                    // any stored callback gets onCancel.
                    notifyCallbackCancel(requestCode);
                }
            }
        } else {
            BlackLog.showLogD(logTag, "requestTask : Have permission");
            // Passes the requested list; the granted handler rechecks the stored set before
            // calling onSuccess.
            handlePermissionsGranted(act, requestCode, perms);
        }
    }

    // ================Notify callback================

    private static void notifyCallbackSuccess(int requestCode) {
        BlackLog.showLogI(logTag, "onCallbackSuccess " + requestCode);
        // The callback is removed after onSuccess, so a second success for the same code reaches
        // nothing.
        if (pendingCallbacks != null) {
            ISDK.Callback<String> iCallback = pendingCallbacks.get(requestCode);
            if (iCallback != null) {
                iCallback.onSuccess("");

                pendingCallbacks.remove(requestCode);
            }
        }
    }

    private static void notifyCallbackError(Activity act, int requestCode,
            boolean loadingCancel,
            ErrorInfo errorInfo) {
        BlackLog.showLogI(logTag, "onCallbackError " + requestCode);
        ISDK.Callback<String> iCallback = null;
        if (pendingCallbacks != null) {
            iCallback = pendingCallbacks.get(requestCode);
        }

        // A missing-permission error is not passed to the caller. Instead the request dialog is
        // shown again with a rebuilt rationale (verb id 0 selects the plain ask text), and the
        // callback stays stored for the next result. Any other error removes the callback and
        // reports it once.
        if (ErrorCodes.ERROR_NO_PERMISSION.getState() == errorInfo.getState()) {
            // Show the request dialog again
            String rationale = buildRationaleMessage(act, 0, pendingPermissions.get(requestCode));
            PromptDialog.getInstance(act).showPermissionRequest(requestCode, pendingPermissions.get(requestCode),
                    rationale, loadingCancel, iCallback).show();

        } else if (iCallback != null) {
            pendingCallbacks.remove(requestCode);
            iCallback.onError(errorInfo);
        }
    }

    /**
     * The callback is removed before onCancel runs, so a new request with the same code started
     * from inside onCancel keeps its own callback.
     */
    public static void notifyCallbackCancel(int requestCode) {
        BlackLog.showLogI(logTag, "onCallbackCancel " + requestCode);
        if (pendingCallbacks != null) {
            ISDK.Callback<String> iCallback = pendingCallbacks.get(requestCode);

            if (iCallback != null) {
                pendingCallbacks.remove(requestCode);
                iCallback.onCancel();
            }
        }
    }

    // ================When permission is granted ================

    public static void handlePermissionsGranted(Activity act, int requestCode, List<String> perms) {
        StringBuffer sb = new StringBuffer("onPermissionsGranted ");
        BlackLog.showLogD(logTag, sb.toString());

        sb.append("requestCode = " + requestCode).append(" perms = ");
        for (String item : perms) {
            sb.append(item + ",");
        }

        // Replaces the trailing comma with a space. An empty list leaves no comma, so "null " is
        // appended instead.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setCharAt(sb.length() - 1, ' ');
        } else {
            sb.append("null ");
        }

        BlackLog.showLogI(logTag, sb.toString());

        // Call callback
        if (pendingPermissions != null) {
            String[] ps = pendingPermissions.get(requestCode);
            // The whole stored set for the code is rechecked, not just perms. With CAMERA and
            // RECORD_AUDIO stored and only CAMERA granted, no success is sent and the denial path
            // handles the rest.
            boolean hasPermission = PermissionHelper.hasPermissions(act, ps);
            if (hasPermission) {
                notifyCallbackSuccess(requestCode);
            }
        }
    }

    public static void handlePermissionsDenied(Activity act, int requestCode, List<String> perms) {
        StringBuffer sb = new StringBuffer("onPermissionsDenied ");
        BlackLog.showLogD(logTag, sb.toString());

        sb.append("requestCode = " + requestCode).append(" perms = ");
        for (String item : perms) {
            sb.append(item + ",");
        }

        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setCharAt(sb.length() - 1, ' ');
        } else {
            sb.append("null ");
        }

        BlackLog.showLogI(logTag, sb.toString());

        // Call callback
        boolean loadingCancel = pendingDialogFlags != null && pendingDialogFlags.get(requestCode);

        // SparseBooleanArray.get returns false for an unknown code, so loadingCancel then defaults
        // to false. If any stored permission is still missing, the error path re-shows the request
        // dialog.
        if (pendingPermissions != null) {
            String[] ps = pendingPermissions.get(requestCode);
            BlackLog.showLogD(logTag, "permissionsArray -> " + Arrays.toString(ps));

            if (!PermissionHelper.hasPermissions(act, ps)) {
                notifyCallbackError(act, requestCode, loadingCancel, ErrorCodes.ERROR_NO_PERMISSION);
            }
        }

        if (act == null) {
            return;
        }

        // If shouldShowRequestPermissionRationale() is false, guide users to grant manually
        if (!PermissionHelper.shouldShowRationale(act, perms)) {

            // Jump to set permissions request

            int size = perms.size();
            // Reached when the system would show no rationale for any denied permission, as after
            // the user chose not to be asked again. A dialog offering the settings screen is then
            // shown, with a rationale built from the denied permissions only.
            String[] permsArr = new String[size];
            for (int i = 0; i < size; i++) {
                permsArr[i] = perms.get(i);
            }

            String rationale = PermissionHelper.buildRationaleMessage(act, 0, permsArr);
            PromptDialog.getInstance(act).showSettingsJump(requestCode, rationale, loadingCancel).show();
            return;
        }
    }

    // ================other================

    /**
     * Check whether a rationale should be shown for any of the permissions
     * 
     * @param perms
     * @return
     */
    public static boolean shouldShowRationale(Activity activity, List<String> perms) {
        // Returns true as soon as one permission wants a rationale; a null or empty list gives
        // false.
        if (perms != null) {
            for (String perm : perms) {
                if (activity.shouldShowRequestPermissionRationale(perm)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean hasStoragePermission(Context context) {
        // Checks only the write permission, not the read one.
        return hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Check permission
     * 
     * @param context
     * @param permissions
     * @return
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        // After API 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before API 23 permissions are granted at install time, so every check succeeds
            // without touching the context, even a null one.
            BlackLog.showLogW(logTag, "hasPermissions: API version < M, returning true by default");

            return true;
        }

        // From API 23 a null context throws instead of returning false; buildRationaleMessage and
        // the result handlers pass their activity here.
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        // A null or empty array counts as granted, and the first permission not granted ends the
        // loop with false.
        if (permissions != null) {
            for (String permission : permissions) {
                int permissionState = ContextCompat.checkSelfPermission(context,
                        permission);

                BlackLog.showLogI(logTag, "checkSelfPermission -> " + permission + ":" + permissionState);

                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    // ===============Support methods===============

    /**
     * Log activity result
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void logActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Only logs; no permission state is touched.
        BlackLog.showLogD(logTag, "onActivityResult" + " requestCode = " + requestCode
                + " resultCode = " + resultCode
                + " Intent = " + (data != null ? data.toString() : "null"));
    }

    /**
     * Process permissions request results（which inherit Activity）
     * 
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void handlePermissionsResult(Activity act, int requestCode, String[] permissions,
            int[] grantResults) {

        // Builds one log line listing permissions and results, with the same trailing-comma trim
        // as the other handlers.
        StringBuffer sb = new StringBuffer("onRequestPermissionsResult ");
        BlackLog.showLogD(logTag, sb.toString());

        sb.append("requestCode = " + requestCode).append(" permissions = ");
        for (String item : permissions) {
            sb.append(item + ",");
        }

        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setCharAt(sb.length() - 1, ' ');
        } else {
            sb.append("null ");
        }

        sb.append(" grantResults = ");

        for (int item : grantResults) {
            sb.append(item + ",");
        }

        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setCharAt(sb.length() - 1, ' ');
        } else {
            sb.append("null ");
        }

        BlackLog.showLogD(logTag, sb.toString());

        List<String> permissionGranted = new ArrayList<>();
        List<String> permissionDenied = new ArrayList<>();

        // grantResults is read at the same index as permissions, so the two arrays are expected to
        // be the same length. Example: [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] gives granted
        // [CAMERA] and denied [RECORD_AUDIO].
        for (int i = 0; i < permissions.length; i++) {
            // Determine the permissions return status
            String permission = permissions[i];

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // If permission is granted
                permissionGranted.add(permission);
            } else {
                // If permission is denied
                permissionDenied.add(permission);
            }
        }

        // Granted runs before denied. After a partial grant, the granted handler finds the stored
        // set incomplete and sends no success; the denial path then reports it.
        if (!permissionGranted.isEmpty()) {
            // Do something when permission is granted
            handlePermissionsGranted(act, requestCode, permissionGranted);
        }

        if (!permissionDenied.isEmpty()) {
            // Do something when permission is denied
            handlePermissionsDenied(act, requestCode, permissionDenied);
        }

    }

    /**
     * Build verb and modal auxiliary word
     * 
     * @param context
     * @param verbResId
     *            Simple present
     * @param perms
     * @return
     */
    public static String buildRationaleMessage(Activity context, int verbResId, String[] perms) {
        // Collects description string ids in first-seen order without duplicates, so READ_CALENDAR
        // and WRITE_CALENDAR together add the calendar text once.
        List<Integer> permissionsDescriptionResIds = new ArrayList<>();

        String permsDesc = "";

        if (perms != null) {
            for (String permission : perms) {

                // Permissions already held add no text, so the message names only what is still
                // missing.
                if (!PermissionHelper.hasPermissions(context, permission)) {

                    switch (permission) {
                        case Manifest.permission.READ_CALENDAR:
                        case Manifest.permission.WRITE_CALENDAR: {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_calendar)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_calendar);
                                }
                            }
                            break;

                        case "android.permission.CAMERA": {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_camera)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_camera);
                                }
                            }
                            break;

                        case "android.permission.READ_CONTACTS":
                        case "android.permission.WRITE_CONTACTS":
                        case "android.permission.GET_ACCOUNTS":
                        case "android.permission.GET_ACCOUNTS_PRIVILEGED": {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_contacts)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_contacts);
                                }
                            }
                            break;

                        case "android.permission.ACCESS_FINE_LOCATION":
                        case "android.permission.ACCESS_COARSE_LOCATION": {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_location)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_location);
                                }
                            }
                            break;

                        case "android.permission.RECORD_AUDIO": {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_microphone)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_microphone);
                                }
                            }
                            break;

                        case "android.permission.READ_PHONE_STATE":
                        case "android.permission.CALL_PHONE":
                        case "android.permission.READ_CALL_LOG":
                        case "com.android.voicemail.permission.ADD_VOICEMAIL":
                        case "com.android.voicemail.permission.READ_VOICEMAIL":
                        case "com.android.voicemail.permission.WRITE_VOICEMAIL":
                        case "android.permission.USE_SIP":
                        case "android.permission.PROCESS_OUTGOING_CALLS": {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_phone)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_phone);
                                }
                            }
                            break;

                        case "android.permission.BODY_SENSORS": {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_sensor)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_sensor);
                                }
                            }
                            break;

                        case "android.permission.SEND_SMS":
                        case "android.permission.RECEIVE_SMS":
                        case "android.permission.READ_SMS":
                        case "android.permission.RECEIVE_WAP_PUSH":
                        case "android.permission.RECEIVE_MMS": {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_sms)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_sms);
                                }
                            }
                            break;

                        case "android.permission.READ_EXTERNAL_STORAGE":
                        case "android.permission.WRITE_EXTERNAL_STORAGE": {
                                if (!permissionsDescriptionResIds.contains(R.string.vsdk_permission_storage)) {
                                    permissionsDescriptionResIds.add(R.string.vsdk_permission_storage);
                                }
                            }
                            break;
                        // Permissions with no group here, such as INTERNET, add nothing, so on API
                        // 33 the splash set yields an empty description.
                        default:
                            break;
                    }
                }

            }
        }

        // Build property
        if (permissionsDescriptionResIds.size() > 0) {
            // Each description is preceded and followed by a space: missing CAMERA and
            // RECORD_AUDIO give " <camera text> <microphone text> ".
            permsDesc = " ";
            for (int permissionDescriptionResId : permissionsDescriptionResIds) {
                permsDesc += context.getString(permissionDescriptionResId) + " ";
            }
        }

        // A positive verb id fills the rationale template with both the verb and the descriptions.
        // Zero or a negative id selects the ask template, which takes the descriptions only.
        if (verbResId > 0) {
            String verb = context.getString(verbResId);
            return String.format(context.getString(R.string.vsdk_permission_rationale), verb, permsDesc);
        } else {
            return String.format(context.getString(R.string.vsdk_permission_ask), permsDesc);
        }
    }

}
