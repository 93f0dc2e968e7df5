/*
 * Shows a dialog page with up to three tabs for like, share and invite reward tasks, and drives
 * each task from button press to reward claim. initViews binds the dialog's views and then
 * bindListeners picks the first tab that has data. selectTab redraws the tab headers, content
 * area, action buttons and red badges from the current GamInfoManager data, and is called again
 * after every state change. Button presses open links or share dialogs and report 'click' and
 * 'complete' events through GameEventControl, while claim buttons call joinEvent and refresh the
 * event lists from the response. The like task completes by timing: onClick stores when the like
 * link was opened, and onStop completes the task only if REWARD_DELAY_MS has passed and onStart
 * has set waitingForReturn since the previous onStop.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.ExternalLinks;
import com.welnemex.sdk.core.control.GameEventControl;
import com.welnemex.sdk.core.control.GameInviteHelper;
import com.welnemex.sdk.core.api.ActivityEvents;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.ui.dialog.TextPromptDialog;
import com.welnemex.sdk.core.util.ViewTouchHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 点赞、分享、邀请活动页面
 */

public class GamLayout extends BaseView {
    private static final String TAG = "GamLayout";
    /**
     * The dialog that hosts this page; initViews sets its content view and looks up every view
     * through it, and the close icons dismiss it.
     */
    private TextPromptDialog dialog;
    /**
     * onStop compares the time since the like link was opened against this value; for example a
     * gap of 4999 ms does not complete the task, while 5000 ms does.
     */
    private final static long REWARD_DELAY_MS = 5000L; // 点赞等待的延时(毫秒)

    /**
     * Only stores the hosting dialog; the views are looked up later in initViews.
     */
    public GamLayout(TextPromptDialog dialog, Activity a) {
        super(a);
        this.dialog = dialog;
    }

    /**
     * Root of the inflated layout; it is used only to post the delayed dismissal of the dialog.
     */
    private RelativeLayout rootLayout;
    /**
     * There are two close icons. bindListeners shows closeIvPortrait in portrait and closeIv in
     * any other orientation, and both lead to the same dismissal.
     */
    private ImageView closeIv;
    private ImageView closeIvPortrait;

    /**
     * Each tab has a header container, a red badge that shows when any of its events can be
     * claimed, and a label whose colour, size and boldness selectTab sets.
     */
    private LinearLayout likeTab;
    private ImageView likeRedDotIv;
    private TextView likeLabelTv;
    private LinearLayout shareTab;
    private ImageView shareRedDotIv;
    private TextView shareLabelTv;
    private LinearLayout inviteTab;
    private ImageView inviteRedDotIv;
    private TextView inviteLabelTv;
    /**
     * The like and invite tabs list their events in contentList; the share tab hides the list and
     * shows a banner image in contentIv instead.
     */
    private ListView contentList;
    private ImageView contentIv;

    /**
     * selectTab keeps one of likeBtn, shareBtn and inviteBtn visible at a time; shareBtn also
     * carries the first share event as its tag.
     */
    private Button likeBtn;
    private Button shareBtn;
    /**
     * Shows the invite code underlined; it is visible only on the invite tab, when a game code
     * exists and the reward level is not negative.
     */
    private TextView inviteCodeTv;
    private Button inviteBtn;
    private TextView descTv;

    /**
     * Tab indices; they are stored in currentTab and passed to EventListAdapter as its
     * labelStateCode.
     */
    private final static int TAB_LIKE = 0;
    private final static int TAB_SHARE = 1;
    private final static int TAB_INVITE = 2;

    /**
     * The selected tab. selectTab writes it, and showDetails and the claim callbacks read it, so
     * they describe or redraw whichever tab is showing.
     */
    private int currentTab = TAB_LIKE;

    @Override
    protected void initViews() {

        // Inflates the page layout into the dialog; every findViewById below depends on this
        // having run first.
        dialog.setContentView(R.layout.vsdk_layout_gam);

        rootLayout = (RelativeLayout) dialog
                .findViewById(R.id.layout_gam_rl);

        closeIv = (ImageView) dialog
                .findViewById(R.id.layout_gam_close_iv);
        closeIvPortrait = (ImageView) dialog.findViewById(R.id.layout_gam_close_iv_por);

        // This object is the click and touch listener for every interactive view, so onClick and
        // onTouch tell the views apart by identity comparison.
        closeIv.setOnClickListener(this);
        closeIv.setOnTouchListener(this);
        closeIvPortrait.setOnClickListener(this);
        closeIvPortrait.setOnTouchListener(this);

        likeTab = (LinearLayout) dialog
                .findViewById(R.id.layout_gam_head_like_ll);
        likeRedDotIv = (ImageView) dialog
                .findViewById(R.id.layout_gam_red_dot_like_iv);
        likeLabelTv = (TextView) dialog
                .findViewById(R.id.layout_gam_label_like_tv);
        likeTab.setOnClickListener(this);
        likeTab.setOnTouchListener(this);

        shareTab = (LinearLayout) dialog
                .findViewById(R.id.layout_gam_head_share_ll);
        shareRedDotIv = (ImageView) dialog
                .findViewById(R.id.layout_gam_red_dot_share_iv);
        shareLabelTv = (TextView) dialog
                .findViewById(R.id.layout_gam_label_share_tv);
        shareTab.setOnClickListener(this);
        shareTab.setOnTouchListener(this);

        inviteTab = (LinearLayout) dialog
                .findViewById(R.id.layout_gam_head_invite_ll);
        inviteRedDotIv = (ImageView) dialog
                .findViewById(R.id.layout_gam_red_dot_invite_iv);
        inviteLabelTv = (TextView) dialog
                .findViewById(R.id.layout_gam_label_invite_tv);
        inviteTab.setOnClickListener(this);
        inviteTab.setOnTouchListener(this);

        contentList = (ListView) dialog.findViewById(R.id.layout_gam_content_lv);

        contentIv = (ImageView) dialog.findViewById(R.id.layout_gam_content_iv);
        contentIv.setOnClickListener(this);

        likeBtn = (Button) dialog.findViewById(R.id.layout_gam_like_ibtn);
        shareBtn = (Button) dialog.findViewById(R.id.layout_gam_share_btn);
        inviteCodeTv = (TextView) dialog.findViewById(R.id.layout_gam_invite_code_tv);
        inviteBtn = (Button) dialog.findViewById(R.id.layout_gam_invite_btn);
        // setFlags replaces all of the paint's flags with the underline flag alone, which is why
        // anti-aliasing has to be switched on again on the next line.
        inviteCodeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        inviteCodeTv.getPaint().setAntiAlias(true);

        likeBtn.setOnClickListener(this);
        likeBtn.setOnTouchListener(this);
        shareBtn.setOnClickListener(this);
        shareBtn.setOnTouchListener(this);
        inviteBtn.setOnClickListener(this);
        inviteBtn.setOnTouchListener(this);
        inviteCodeTv.setOnClickListener(this);
        inviteCodeTv.setOnTouchListener(this);

        // 社区副文本，显示下划线作为可点击查看详情的提示
        descTv = (TextView) dialog.findViewById(R.id.layout_gam_desc_tv);
        descTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        descTv.getPaint().setAntiAlias(true);
        descTv.setOnClickListener(this);
        descTv.setOnTouchListener(this);

        // Runs last because it calls selectTab, which uses every view found above.
        bindListeners();
    }

    @Override
    protected void attachPresenter() {
    }

    @Override
    public void onClick(View view) {
        if (closeIv == view || closeIvPortrait == view) { //点击关闭面板
            // The dismissal is not done at once; it is posted on the root layout to run 200 ms
            // later.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 200L);
        } else if (likeTab == view) { //点击点赞的头部按钮
            // Pressing the tab that is already selected does not rebuild it.
            if (currentTab != TAB_LIKE) {
                selectTab(TAB_LIKE);
            }
        } else if (shareTab == view) { //点击分享的头部按钮
            if (currentTab != TAB_SHARE) {
                selectTab(TAB_SHARE);
            }
        } else if (inviteTab == view) { //点击邀请的头部按钮
            if (currentTab != TAB_INVITE) {
                selectTab(TAB_INVITE);
            }
        } else if (descTv == view) {
            // 点击社区副文本
            showDetails();
        } else if (likeBtn == view) {//点击点赞按钮
            // Opens the task link, then records the time; onStop later measures from this time to
            // decide whether the like task completes.
            ExternalLinks.openFacebookUrl(activity, GamInfoManager.getInstance().getTaskUrl());
            // 记录点赞跳转的时间
            likeClickTime = System.currentTimeMillis();
            BlackLog.showLogI(TAG, "点赞跳转Facebook主页 当前时间：" + likeClickTime);

            // The 'click' report is sent only while the shared Click_Like flag is set. The flag is
            // cleared only when the report succeeds, so after an error or cancel the next press
            // reports again.
            if (LaunchState.ClickFlags.Click_Like) {
                GameEventControl.claimEventReward(activity, "like", "click", new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String response) {//不用刷新，重置初始值
                        LaunchState.ClickFlags.Click_Like = false;
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else if (shareBtn == view) { //点击’立即分享+立即领取‘按钮
            // selectTab stores the first share event as this button's tag; if the tag is missing,
            // the press is ignored.
            GamInfoManager.GamEvent eventItem = (GamInfoManager.GamEvent) view.getTag();
            if (eventItem == null) {
                return;
            }
            // States 0 (not done) and 2 (claimed) both open the share dialog, and state 1 claims
            // the reward. For example, a claimed event can be shared again, but its state does not
            // change.
            if (eventItem.eventState == 0 || eventItem.eventState == 2) { //按钮显示‘立即分享’时，处于未完成状态0
                // Without a share URL, the page shows the upgrading message and does nothing else.
                String shareUrl = GamInfoManager.getInstance().getShareUrl();
                if (TextUtils.isEmpty(shareUrl)) {
                    CustomLog.Toast(activity, R.string.vsdk_gam_function_upgrading);
                    return;
                }
                String linkUrl = GamInfoManager.getInstance().getRankUrl();
                if (TextUtils.isEmpty(linkUrl)) {
                    // When no link text is configured, the game name is used in its place.
                    linkUrl = RoleInfo.getInstance().getGameName();
                }
                String descInfo = GamInfoManager.getInstance().getGameDesc();
                if (TextUtils.isEmpty(descInfo)) {
                    // When no description is configured, the game name is formatted into the default
                    // text.
                    descInfo = String.format(activity.getResources().getString(R.string.vsdk_gam_share_url_desc),
                            RoleInfo.getInstance().getGameName());
                }
                //分享图文到平台，打开面板配置的社交账号、图片及描述
                GameInviteHelper.showInviteShareDialogWithFile(activity, shareUrl,
                        null, linkUrl, descInfo, "", "", new ISDK.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                //若是提示 “立即分享”，分享成功后就完成任务
                                if (eventItem.eventState == 0) {
                                    // Only a first share moves the event to state 1 (claimable);
                                    // selectTab then redraws the button as a claim button and
                                    // shows the share badge.
                                    GamInfoManager.getInstance().setEventState(eventItem.eventId, 1);
                                    selectTab(currentTab);//立即刷新
                                }
                                CustomLog.Toast(GamLayout.this.activity, R.string.vsdk_gam_share_successfully);
                                // Every successful share reports 'complete' with a null callback,
                                // so the outcome of this report is not observed here.
                                GameEventControl.claimEventReward(GamLayout.this.activity, "share", "complete", null);
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                CustomLog.Toast(GamLayout.this.activity, errorInfo.toString(), true);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                // Sent right after the dialog opens, before the share finishes. Like Click_Like,
                // the flag is cleared only on a successful report.
                if (LaunchState.ClickFlags.Click_Share) {
                    //第一次弹出分享框，等于是点击Share按钮
                    GameEventControl.claimEventReward(activity, "share", "click", new ISDK.Callback<String>() {
                        @Override
                        public void onSuccess(String response) { //不用刷新，重置初始值
                            LaunchState.ClickFlags.Click_Share = false;
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            } else if (eventItem.eventState == 1) {//若是提示“立即领奖”，请求领奖
                // Claims the share reward for the event read again from the button's tag; on
                // success the refreshed lists from the response replace the data, and the current
                // tab is redrawn.
                GameEventControl.joinEvent(activity, "share", (GamInfoManager.GamEvent) view.getTag(), new ISDK.Callback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        //Reward Refresh
                        ActivityEvents.EventRefreshResponse fufillResp =
                                new ActivityEvents.EventRefreshResponse(response);
                        // A response can arrive and still report failure; then refreshEventList is
                        // not called, and only its error message is shown.
                        if (fufillResp.isSuccess()) {
                            fufillResp.refreshEventList();
                            selectTab(currentTab);
                            CustomLog.Toast(activity, R.string.vsdk_gam_claim_successfully);
                        } else {
                            CustomLog.Toast(activity, fufillResp.getErrorMsg(), true);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CustomLog.Toast(activity, errorInfo.toString(), true);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else if (inviteCodeTv == view) {//点击邀请码
            // An empty code gives the upgrading toast; otherwise the code is shown as the message
            // of a prompt dialog.
            String invitationCode = GamInfoManager.getInstance().getGameCode();
            if (TextUtils.isEmpty(invitationCode)) {
                CustomLog.Toast(activity, R.string.vsdk_gam_function_upgrading);
                return;
            }
            TextPromptDialog.create(activity).setMessage(invitationCode).show();
        } else if (inviteBtn == view) { //点击’发起邀请‘按钮
            shareInvite();
        }
    }

    /**
     * 发起邀请
     */
    private void shareInvite() {
        // Follows the same flow as the share branch of onClick, but uses the invite URL; an invite
        // row in state 0 also reaches it.
        String inviteUrl = GamInfoManager.getInstance().getInviteUrl();
        if (TextUtils.isEmpty(inviteUrl)) {
            CustomLog.Toast(activity, R.string.vsdk_gam_function_upgrading);
            return;
        }
        // When no invite title is configured, the game name is used in its place.
        String linkUrl = GamInfoManager.getInstance().getGameName();
        if (TextUtils.isEmpty(linkUrl)) {
            linkUrl = RoleInfo.getInstance().getGameName();
        }
        // When no game icon value is set, the description falls back to the default text with the
        // game name.
        String descInfo = GamInfoManager.getInstance().getGameIcon();
        if (TextUtils.isEmpty(descInfo)) {
            descInfo = String.format(activity.getResources().getString(R.string.vsdk_gam_share_url_desc),
                    RoleInfo.getInstance().getGameName());
        }
        //分享图文到平台，打开面板配置的社交账号、图片及描述
        GameInviteHelper.showInviteShareDialogWithFile(activity, inviteUrl,
                null, linkUrl, descInfo, "", "", new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        CustomLog.Toast(GamLayout.this.activity, R.string.vsdk_gam_invitation_sent_successfully);
                        // Every successful invite share reports 'complete' with no callback; the
                        // event lists are not refreshed here.
                        GameEventControl.claimEventReward(GamLayout.this.activity, "invite", "complete", null);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CustomLog.Toast(GamLayout.this.activity, errorInfo.toString(), true);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

        // The 'click' report follows the opening of the dialog, whatever the share's outcome, and
        // the flag is cleared only on a successful report, as for like and share.
        if (LaunchState.ClickFlags.Click_Invite) {
            GameEventControl.claimEventReward(activity, "invite", "click", new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String response) { //不用刷新，重置初始值
                    LaunchState.ClickFlags.Click_Invite = false;
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Time the like link was opened, in epoch milliseconds; 0 means no like is pending. onStop
     * uses it and then clears it.
     */
    private long likeClickTime;
    /**
     * Set by onStart and cleared at the end of every onStop, so onStop acts at most once for each
     * onStart.
     */
    private boolean waitingForReturn = false;//跳转外链中是否有离开

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Tab headers show pressed feedback on their label rather than on the container.
        if (likeTab == view) {//点赞标签
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ViewTouchHelper.showPressed(likeLabelTv);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ViewTouchHelper.showReleased(likeLabelTv);
                    break;
            }
        } else if (shareTab == view) {//分享标签
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ViewTouchHelper.showPressed(shareLabelTv);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ViewTouchHelper.showReleased(shareLabelTv);
                    break;
            }
        } else if (inviteTab == view) {//邀请标签
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ViewTouchHelper.showPressed(inviteLabelTv);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ViewTouchHelper.showReleased(inviteLabelTv);
                    break;
            }
        } else {
            // Every other view, including the close icons, action buttons, invite code,
            // description and row buttons, gets the base class touch handling.
            return super.onTouch(view, motionEvent);
        }
        // Returning false leaves the event unconsumed, so the view still handles it and the click
        // reaches onClick.
        return false;
    }

    @Override
    public void onPresentSuccess(int tag, BaseEntity.Response response) {
    }

    @Override
    public void onPresentError(int tag, ErrorInfo errorInfo) {

    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onCancelLoading() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // This marks that the page left the foreground. onStop uses the mark to tell a return
        // from the opened link apart from other resumes.
        waitingForReturn = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // waitingForReturn is set only by onStart, so resuming without having left, or leaving
        // without clicking the like button, never completes the task.
        if (waitingForReturn && likeClickTime > 0L) { // 从跳转外链回到游戏，超过发送点赞事件的延时
            // Example: if the like button was pressed at 100000 ms and onStop runs at 106200 ms,
            // the gap is 6200 ms, which is at least 5000, so the task completes; at 103000 ms the
            // 3000 ms gap does not.
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - likeClickTime;
            if (elapsedTime >= REWARD_DELAY_MS) {
                completeLikeEvent();
                BlackLog.showLogD(TAG, "点赞跳转Facebook主页，返回后超过5秒延迟，即可上报发送奖励 -> " + currentTime + " - " + likeClickTime + " = " + elapsedTime);
            } else {
                BlackLog.showLogE(TAG, "点赞跳转Facebook主页，返回后未超过5秒延迟，不可发送奖励 -> " + currentTime + " - " + likeClickTime + " = " + elapsedTime);
            }
            // Cleared in both outcomes, so one press of the like button leads to at most one
            // check; a return that comes too early needs a new press.
            likeClickTime = 0L;
        } else {
            BlackLog.showLogW(TAG, "未满足点赞跳转Facebook主页的监听条件");
        }
        waitingForReturn = false;
    }

    // 完成点赞任务
    private void completeLikeEvent() {
        // Looks for the first task event that needs a single action (target 1) and is still open
        // (state 0); events with other targets or states are left alone.
        List<GamInfoManager.GamEvent> likeEvents = GamInfoManager.getInstance().getTaskEvents();
        if (likeEvents != null && likeEvents.size() > 0) {
            for (GamInfoManager.GamEvent gamEvent : likeEvents) {
                if (gamEvent.eventTarget == 1 && gamEvent.eventState == 0) {

                    // 第一步变成已完成状态
                    gamEvent.eventState = 1;
                    // Value 1 against target 1 records the task as done, and state 1 turns the
                    // row's button into an enabled claim button.
                    gamEvent.eventValue = 1;

                    // The changed event is written back through updateTaskEvent before selectTab
                    // redraws from the manager's data.
                    GamInfoManager.getInstance().updateTaskEvent(gamEvent);
                    selectTab(currentTab); //立即刷新

                    // 第二步上报完成事件
                    GameEventControl.claimEventReward(activity, "like", "complete", null);
                    // Only one event is completed each time the user comes back from the link.
                    break;
                }
            }
        }
    }

    //点击社区副文本后弹出详情界面
    private void showDetails() {
        // Each tab has its own text, and it is shown as the title of a prompt dialog, not opened
        // as a link; if the text is empty, a toast is shown instead.
        String detailsDesc = "";
        switch (currentTab) {
            case TAB_LIKE:
                detailsDesc = GamInfoManager.getInstance().getNotifyUrl();
                break;

            case TAB_SHARE:
                detailsDesc = GamInfoManager.getInstance().getSupportUrl();
                break;

            case TAB_INVITE:
                detailsDesc = GamInfoManager.getInstance().getContactUrl();
                break;
        }
        if (TextUtils.isEmpty(detailsDesc)) {
            CustomLog.Toast(activity, R.string.vsdk_gam_no_details, true);
            return;
        }
        TextPromptDialog.create(activity).setTitle(detailsDesc).show();
    }

    @Override
    protected void bindListeners() {
        // Portrait shows closeIvPortrait; any other orientation value shows closeIv.
        int currentOri = activity.getResources().getConfiguration().orientation;
        if (currentOri == Configuration.ORIENTATION_PORTRAIT) {
            closeIv.setVisibility(View.GONE);
            closeIvPortrait.setVisibility(View.VISIBLE);
        } else {
            closeIv.setVisibility(View.VISIBLE);
            closeIvPortrait.setVisibility(View.GONE);
        }
        // The order of priority is like, then share, then invite; if all three are empty,
        // currentTab keeps its previous value, which is TAB_LIKE on a new page.
        if (!GamInfoManager.getInstance().isTaskInfoEmpty()) {
            currentTab = TAB_LIKE; //默认显示LIKE
        } else if (!GamInfoManager.getInstance().isShareInfoEmpty()) {
            currentTab = TAB_SHARE; //若无LIKE显示SHARE
        } else if (!GamInfoManager.getInstance().isInviteInfoEmpty()) {
            currentTab = TAB_INVITE; //若无LIKE和SHARE显示INVITE
        }
        selectTab(currentTab);
    }

    /**
     * Redraws the page for one tab in three passes: first the unselected headers, then the
     * selected header with its content and button, then the three badges. The header layout,
     * content and badges are recomputed from the manager on each call.
     */
    private void selectTab(int index) {
        currentTab = index;
        // A background resource of 0 means the header is hidden; a non-zero value marks it as a
        // visible unselected tab and sets its corner shape.
        int likeBackgroundResId = 0;
        int shareBackgroundResId = 0;
        int inviteBackgroundResId = 0;
        // 标签字号：仅一个分页时18，两个分页时16，三个分页时14
        float fontSize = 14;
        // Example for the like tab: with share and invite both present, share gets the top-centre
        // shape, invite the top-right one, and the size stays 14. With only invite present, invite
        // gets top-right and the size is 16. With neither, only the like header remains, at size
        // 18.
        if (index == TAB_LIKE) {
            if (GamInfoManager.getInstance().isShareInfoEmpty() && GamInfoManager.getInstance().isInviteInfoEmpty()) {
                fontSize = 18;
            } else if (GamInfoManager.getInstance().isShareInfoEmpty()) {
                inviteBackgroundResId = R.drawable.vsdk_gam_label_topright_bg;
                fontSize = 16;
            } else if (!GamInfoManager.getInstance().isInviteInfoEmpty()) {
                shareBackgroundResId = R.drawable.vsdk_gam_label_topcenter_bg;
                inviteBackgroundResId = R.drawable.vsdk_gam_label_topright_bg;
            } else {
                shareBackgroundResId = R.drawable.vsdk_gam_label_topright_bg;
                fontSize = 16;
            }
        } else if (index == TAB_SHARE) {
            if (GamInfoManager.getInstance().isTaskInfoEmpty() && GamInfoManager.getInstance().isInviteInfoEmpty()) {
                fontSize = 18;
            } else if (GamInfoManager.getInstance().isTaskInfoEmpty()) {
                inviteBackgroundResId = R.drawable.vsdk_gam_label_topright_bg;
                fontSize = 16;
            } else if (!GamInfoManager.getInstance().isInviteInfoEmpty()) {
                likeBackgroundResId = R.drawable.vsdk_gam_label_topleft_bg;
                inviteBackgroundResId = R.drawable.vsdk_gam_label_topright_bg;
            } else {
                likeBackgroundResId = R.drawable.vsdk_gam_label_topleft_bg;
                fontSize = 16;
            }
        } else if (index == TAB_INVITE) {
            // Example for the invite tab: with like and share both present, like gets top-left and
            // share top-centre at size 14; with only share present, share gets top-left at size
            // 16.
            if (GamInfoManager.getInstance().isTaskInfoEmpty() && GamInfoManager.getInstance().isShareInfoEmpty()) {
                fontSize = 18;
            } else if (GamInfoManager.getInstance().isTaskInfoEmpty()) {
                shareBackgroundResId = R.drawable.vsdk_gam_label_topleft_bg;
                fontSize = 16;
            } else if (!GamInfoManager.getInstance().isShareInfoEmpty()) {
                likeBackgroundResId = R.drawable.vsdk_gam_label_topleft_bg;
                shareBackgroundResId = R.drawable.vsdk_gam_label_topcenter_bg;
            } else {
                likeBackgroundResId = R.drawable.vsdk_gam_label_topleft_bg;
                fontSize = 16;
            }
        }
        // An unselected tab with a background gets the unfocused colour and the computed size. A
        // tab without a background is hidden, unless it is the selected tab, whose visibility is
        // left as it is.
        if (likeBackgroundResId > 0) { //若有背景 则显示标签
            likeTab.setBackgroundResource(likeBackgroundResId);
            likeTab.setVisibility(View.VISIBLE);
            likeLabelTv.setTextColor(activity.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
            likeLabelTv.setTextSize(fontSize);
        } else if (index != TAB_LIKE) {
            likeTab.setVisibility(View.GONE);
        }
        if (shareBackgroundResId > 0) { //若有背景 则显示标签
            shareTab.setBackgroundResource(shareBackgroundResId);
            shareTab.setVisibility(View.VISIBLE);
            shareLabelTv.setTextColor(activity.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
            shareLabelTv.setTextSize(fontSize);
        } else if (index != TAB_SHARE) {
            shareTab.setVisibility(View.GONE);
        }
        if (inviteBackgroundResId > 0) { //若有背景 则显示标签
            inviteTab.setBackgroundResource(inviteBackgroundResId);
            inviteTab.setVisibility(View.VISIBLE);
            inviteLabelTv.setTextColor(activity.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
            inviteLabelTv.setTextSize(fontSize);
        } else if (index != TAB_INVITE) {
            inviteTab.setVisibility(View.GONE);
        }
        // The selected header's background is set to colour 0, which is transparent. Its label
        // turns white and is bold only at size 18, which means it is the only tab.
        if (index == TAB_LIKE) { //点击点赞的头部按钮
            likeTab.setBackgroundColor(0);
            likeLabelTv.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
            likeLabelTv.setTextSize(fontSize);
            likeLabelTv.getPaint().setFakeBoldText(fontSize >= 18);

            contentList.setVisibility(View.VISIBLE);
            contentIv.setVisibility(View.GONE);

            likeBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.GONE);
            inviteCodeTv.setVisibility(View.GONE);

            // A new adapter is built on each redraw, so the list shows the manager's current task
            // events.
            EventListAdapter eventListAdapter = new EventListAdapter(GamInfoManager.getInstance().getTaskEvents(), index);
            contentList.setAdapter(eventListAdapter);
        } else if (index == TAB_SHARE) { //点击分享的头部按钮
            shareTab.setBackgroundColor(0);
            shareLabelTv.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
            shareLabelTv.setTextSize(fontSize);
            shareLabelTv.getPaint().setFakeBoldText(fontSize >= 18);

            contentList.setVisibility(View.GONE);
            contentIv.setVisibility(View.VISIBLE);

            likeBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.VISIBLE);
            inviteBtn.setVisibility(View.GONE);
            inviteCodeTv.setVisibility(View.GONE);
            // The share tab is driven by the first share event: its id picks the banner image, and
            // its state picks the button's text and background.
            GamInfoManager.GamEvent mainGamEvent = GamInfoManager.getInstance().getFirstShareEvent();
            showBannerImage(mainGamEvent.eventId);

            if (mainGamEvent.eventState == 0) {//按钮显示‘立即分享’按钮
                shareBtn.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
                shareBtn.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
                shareBtn.setText(R.string.vsdk_gam_share_now);
            } else if (mainGamEvent.eventState == 1) {//按钮显示‘立即领取’按钮
                shareBtn.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
                shareBtn.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
                shareBtn.setText(R.string.vsdk_gam_claim);
            } else if (mainGamEvent.eventState == 2) {//已经完成领取奖励
                shareBtn.setBackgroundResource(R.drawable.vsdk_gam_received_btn_bg);
                shareBtn.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
                shareBtn.setText(R.string.vsdk_gam_claimed);
            }
            // Tagging the event lets onClick read it back from the button without a separate
            // field.
            shareBtn.setTag(mainGamEvent);
        } else if (index == TAB_INVITE) { //点击邀请的头部按钮
            inviteTab.setBackgroundColor(0);
            inviteLabelTv.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
            inviteLabelTv.setTextSize(fontSize);
            inviteLabelTv.getPaint().setFakeBoldText(fontSize >= 18);

            contentList.setVisibility(View.VISIBLE);
            contentIv.setVisibility(View.GONE);

            likeBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.VISIBLE);
            // Example: any non-empty game code with reward level 0 shows the code; an empty code
            // or a level of -1 hides it.
            inviteCodeTv.setVisibility(TextUtils.isEmpty(GamInfoManager.getInstance().getGameCode()) ||
                    GamInfoManager.getInstance().getRewardLevel() < 0 ? View.GONE : View.VISIBLE);

            EventListAdapter eventListAdapter = new EventListAdapter(GamInfoManager.getInstance().getInviteEvents(), index);
            contentList.setAdapter(eventListAdapter);
        }

        //Badge
        if (GamInfoManager.getInstance().isTaskInfoEmpty()) {
            likeRedDotIv.setVisibility(View.GONE);
        } else {
            likeRedDotIv.setVisibility(claimBadgeVisibility(GamInfoManager.getInstance().getTaskEvents()));
        }
        if (GamInfoManager.getInstance().isShareInfoEmpty()) {
            shareRedDotIv.setVisibility(View.GONE);
        } else {
            shareRedDotIv.setVisibility(claimBadgeVisibility(GamInfoManager.getInstance().getShareEvents()));
        }
        if (GamInfoManager.getInstance().isInviteInfoEmpty()) {
            inviteRedDotIv.setVisibility(View.GONE);
        } else {
            inviteRedDotIv.setVisibility(claimBadgeVisibility(GamInfoManager.getInstance().getInviteEvents()));
        }
    }

    // 显示活动图片
    private void showBannerImage(String eventId) {
        if (contentIv == null) {
            return;
        }
        Bitmap bitmap;
        bitmap = loadEventImage(eventId);
        // When no image file is found, contentIv keeps whatever image it already had.
        if (bitmap == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The target is 320 by 180 dp, converted to pixels by DensityUtils, whatever the source
        // image's own size.
        int radiusW = DensityUtils.dip2px(activity, 320f);
        int radiusH = DensityUtils.dip2px(activity, 180f);
        Bitmap bt2 = Bitmap.createBitmap(radiusW, radiusH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bt2);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(0, 0, radiusW, radiusH);
        Path path = new Path();
        // All eight corner radii are 0, so the clip path is a plain rectangle that covers the
        // whole target.
        float[] round = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        path.addRoundRect(rectF, round, Path.Direction.CW);
        canvas.clipPath(path);
        // Drawing with a source and a destination rectangle stretches the full image to the 16:9
        // target, so other aspect ratios are distorted.
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        contentIv.setImageBitmap(bt2);
    }

    // 检查头部按钮是否需要红点
    private int claimBadgeVisibility(List<GamInfoManager.GamEvent> list) {
        // Returns VISIBLE as soon as one event is in state 1; a null or empty list gives GONE.
        if (list != null && list.size() > 0) {
            for (GamInfoManager.GamEvent btnItem : list) {
                if (btnItem.eventState == 1) {
                    return View.VISIBLE;
                }
            }
        }
        return View.GONE;
    }

    private Bitmap loadEventImage(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        // The custom params map is read as event id to local file path. A missing id, an empty
        // path or a missing file gives null, and decodeFile also returns null for a file it cannot
        // decode.
        HashMap<String, String> filesMap = GamInfoManager.getInstance().getCustomParams();
        if (filesMap == null || filesMap.size() <= 0) {
            return null;
        }
        String localPath = filesMap.get(eventId);
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Lists the events of the like or invite tab; labelStateCode, one of the TAB constants,
     * decides the fallback icons, the button texts and which claim request is sent.
     */
    public class EventListAdapter extends BaseAdapter {

        List<GamInfoManager.GamEvent> list;
        int labelStateCode;

        public EventListAdapter(List<GamInfoManager.GamEvent> list, int code) {
            this.list = list;
            this.labelStateCode = code;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list.
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (list != null && list.size() > 0) {
                return list.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final GamInfoManager.GamEvent btnItem = list.get(i);
            EventItemHolder viewHolder;
            if (view == null) { //点赞或邀请的面板中，下方的子任务条目
                viewHolder = new EventItemHolder(activity);
                // The icon and the click listener are set only when a row is first inflated; the
                // text, tag and button state below are bound again on every call, recycled rows
                // included.
                Bitmap bitmap = loadEventImage(btnItem.eventId);
                if (bitmap == null) {
                    // With no stored image, invite and like rows use built-in icons; for any other
                    // code no icon is set.
                    if (labelStateCode == TAB_INVITE) {
                        viewHolder.iconIv.setImageResource(R.drawable.vsdk_gam_icon_invite);
                    } else if (labelStateCode == TAB_LIKE) {
                        viewHolder.iconIv.setImageResource(R.drawable.vsdk_gam_icon_like);
                    }
                } else {
                    viewHolder.iconIv.setImageBitmap(bitmap);
                }
                // Horizontal scrolling keeps long task and prize texts on one line and lets them
                // scroll inside the row instead of wrapping.
                viewHolder.taskTv.setHorizontallyScrolling(true);
                viewHolder.taskTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                viewHolder.taskTv.setVerticalScrollBarEnabled(false);
                viewHolder.prizeTv.setHorizontallyScrolling(true);
                viewHolder.prizeTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                viewHolder.prizeTv.setVerticalScrollBarEnabled(false);
                viewHolder.stateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { //点击子任务条目的状态按钮
                        // The event comes from the button's tag, which is rebound on each getView,
                        // so a recycled row acts on the event it shows now and not the one it was
                        // created for.
                        GamInfoManager.GamEvent btnItem = (GamInfoManager.GamEvent) view.getTag();
                        if (btnItem == null) {
                            return;
                        }
                        BlackLog.showLogD(TAG, "viewHolder.onClick -> btnItem.eventState:" + btnItem.eventState + " labelStateCode:" + labelStateCode);

                        // State 0 acts only on invite rows, where it starts a new invite; like
                        // rows in state 0 are disabled further below.
                        if (btnItem.eventState == 0) {
                            if (labelStateCode == TAB_INVITE) {
                                shareInvite(); //发起邀请
                            }
                        } else if (btnItem.eventState == 1) {//按钮显示‘领取’
                            if (labelStateCode == TAB_INVITE) {//邀请任务领奖
                                // Claims the reward for this invite row; on success the refreshed
                                // lists replace the data and the tab is redrawn, otherwise the
                                // response's error message is shown.
                                GameEventControl.joinEvent(activity, "invite", btnItem, new ISDK.Callback<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        //Reward Refresh
                                        ActivityEvents.EventRefreshResponse fufillResp =
                                                new ActivityEvents.EventRefreshResponse(response);
                                        if (fufillResp.isSuccess()) {
                                            fufillResp.refreshEventList();
                                            selectTab(currentTab);
                                            CustomLog.Toast(activity, R.string.vsdk_gam_claim_successfully);
                                        } else {
                                            CustomLog.Toast(activity, fufillResp.getErrorMsg(), true);
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        CustomLog.Toast(activity, errorInfo.toString(), true);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            } else if (labelStateCode == TAB_LIKE) { //点赞任务领奖
                                // Same claim flow for like rows, sent under the 'like' key.
                                GameEventControl.joinEvent(activity, "like", btnItem, new ISDK.Callback<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        //Reward Refresh
                                        ActivityEvents.EventRefreshResponse fufillResp =
                                                new ActivityEvents.EventRefreshResponse(response);
                                        if (fufillResp.isSuccess()) {
                                            fufillResp.refreshEventList();
                                            selectTab(currentTab);
                                            CustomLog.Toast(activity, R.string.vsdk_gam_claim_successfully);
                                        } else {
                                            CustomLog.Toast(activity, fufillResp.getErrorMsg(), true);
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        CustomLog.Toast(activity, errorInfo.toString(), true);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        }
                    }
                });
                // The row button uses the base class touch handling, because onTouch passes every
                // view other than the tab headers to it.
                viewHolder.stateBtn.setOnTouchListener(GamLayout.this);
            } else {
                viewHolder = (EventItemHolder) view.getTag();
            }
            // A null event leaves the row's earlier text, tag and button state unchanged.
            if (btnItem != null) {//若Event对象存在，设置后显示在界面上
                viewHolder.taskTv.setText(btnItem.eventTask);
                viewHolder.prizeTv.setText(btnItem.eventPrize);
                viewHolder.stateBtn.setTag(btnItem);
                if (btnItem.eventState == 0) {
                    if (labelStateCode == TAB_INVITE) {//显示邀请进度
                        viewHolder.stateBtn.setEnabled(true); // 邀请按钮进入可点击状态
                        // Example: value 3 with target 10 gives '(3/10)', which is 6 characters
                        // and is joined with a space; value 10 with target 100 gives '(10/100)',
                        // which is 8 characters and goes on a new line.
                        String progressHint = "(" + btnItem.eventValue + "/"
                                + btnItem.eventTarget + ")";
                        String stateDesc = activity.getText(R.string.vsdk_gam_invited)
                                + (progressHint.length() >= 8 ? "\n" : " ") + progressHint;
                        viewHolder.stateBtn.setText(stateDesc);
                        viewHolder.stateBtn.setTextSize(10);
                        viewHolder.stateBtn.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
                        viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_main_btn_bg);

                    } else if (labelStateCode == TAB_LIKE) {
                        //点赞任务显示灰色不可点击，需跳转Facebook主页返回后才能领奖
                        viewHolder.stateBtn.setEnabled(false); //点赞按钮保持不可点击
                        viewHolder.stateBtn.setText(R.string.vsdk_gam_undone);
                        viewHolder.stateBtn.setTextSize(12);
                        viewHolder.stateBtn.setTextColor(activity.getResources().getColor(R.color.vsdk_title_unfocus_text_color));
                        viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_unconform_btn_bg);
                    }
                } else if (btnItem.eventState == 1) {//可点击的领取按钮
                    // Any state-1 row, like or invite, becomes an enabled claim button; the click
                    // listener then sends the claim request that matches the tab.
                    viewHolder.stateBtn.setEnabled(true); // 进入可点击状态
                    viewHolder.stateBtn.setText(R.string.vsdk_gam_claim);
                    viewHolder.stateBtn.setTextSize(12);
                    viewHolder.stateBtn.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
                    viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_main_btn_bg);
                } else if (btnItem.eventState == 2) {//已领取时为领取按钮(禁用)
                    viewHolder.stateBtn.setEnabled(false); // 已领取时禁用
                    viewHolder.stateBtn.setText(R.string.vsdk_gam_claimed);
                    viewHolder.stateBtn.setTextSize(12);
                    viewHolder.stateBtn.setTextColor(activity.getResources().getColor(R.color.vsdk_white));
                    viewHolder.stateBtn.setBackgroundResource(R.drawable.vsdk_gam_received_btn_bg);
                }
            }
            return viewHolder.getView();
        }
    }

    /**
     * Inflates one event row and stores itself as the row view's tag; this is how getView gets the
     * holder back from a recycled view.
     */
    private static class EventItemHolder {

        private EventItemHolder(Context context) {
            mView = View.inflate(context, R.layout.vsdk_layout_gam_item_event, null);
            iconIv = (ImageView) mView.findViewById(R.id.layout_gam_item_event_icon_iv);
            taskTv = (TextView) mView.findViewById(R.id.layout_gam_item_event_task_tv);
            prizeTv = (TextView) mView.findViewById(R.id.layout_gam_item_event_prize_tv);
            stateBtn = (Button) mView.findViewById(R.id.layout_gam_item_event_state_btn);
            mView.setTag(this);
        }

        public View getView() {
            return mView;
        }

        View mView;
        ImageView iconIv;
        TextView taskTv;
        TextView prizeTv;
        Button stateBtn;
    }
}
