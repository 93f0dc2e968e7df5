/*
 * Shows a message banner at the top of the activity window by adding an inflated view to the decor
 * view, sliding it in and later out. When isNeedClick is false, countdownHandler ticks once a
 * second and adds a remaining-seconds suffix to the confirm text, then dismisses the banner when
 * the count runs out. A tap on the title, the content or the drop icon sets needClick, which stops
 * the countdown and leaves dismissal to the confirm button. dismissWithAnimation removes the view
 * from the decor view when its animation ends. show is the entry point and builds the page on the
 * UI thread; nothing is added when both title and content are empty.
 */
package com.welnemex.sdk.core.account.recovery;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class InAppNewsPage extends BaseView {
    private LinearLayout root;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout confirmLayout;
    private TextView confirmText;
    private ImageView dropIcon;
    private boolean needClick;
    /**
     * The content shows 3 lines collapsed and 8 once the drop icon expands it.
     */
    private final int collapsedLines = 3, expandedLines = 8;
    private final long displayMillis = 6000;
    private String msgTitle, msgContent;
    FrameLayout decorView;
    View newsView;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which is the UI
     * thread when built through show.
     */
    private Handler countdownHandler = new Handler() {
        // Example with 6: ticks at 0 to 4 s show 5S down to 1S. The tick at 5 s fails the check
        // with 1, strips the suffix and dismisses, so the banner lasts about five seconds.
        private long remainingSeconds = 6;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Removes the previous suffix before adding a new one; for example "OK(3S)" is cut
                // at the first "(" back to "OK".
                String tmp_text = confirmText.getText().toString();
                int len = tmp_text.length();
                if (tmp_text.endsWith(")"))
                    len = tmp_text.indexOf("(");
                tmp_text = tmp_text.substring(0, len);
                if (remainingSeconds-- > 1) {
                    // If a tap set needClick during the count, the suffix is dropped and no
                    // further tick is sent, so the countdown stops.
                    if (needClick) {
                        confirmText.setText(tmp_text);
                    } else {
                        confirmText.setText(tmp_text.concat("(").concat(String.valueOf(remainingSeconds)).concat("S)"));
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    confirmText.setText(tmp_text);
                    // needClick is checked again because a tap may have come in between ticks.
                    if (!needClick) dismissWithAnimation();
                }
            }
        }
    };

    public InAppNewsPage(Activity activity, String msgTitle, String msgContent, boolean isNeedClick) {
        super(activity);
        this.msgTitle = msgTitle;
        this.msgContent = msgContent;
        this.needClick = isNeedClick;
        // The first tick is sent before the views exist. It is handled later on the UI thread, and
        // the countdown depends on initViews having run by then, or confirmText is null.
        if (!isNeedClick) countdownHandler.sendEmptyMessage(1);
        BlackLog.showLogD("InAppNewsLayout -> msgTitle:" + msgTitle + " msgContent:" + msgContent + " isNeedClick:" + isNeedClick);
    }

    public void dismissWithAnimation() {
        if (root != null) {
            // The work is posted so the view has been laid out and getHeight returns its real
            // height.
            root.post(new Runnable() {
                @Override
                public void run() {
                    // The banner moves up by its height plus 5 dp, which matches its top margin,
                    // so it ends fully above the window.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f,
                            -(root.getHeight() + DensityUtils.dip2px(activity, 5)));
                    translateAnimation.setDuration(800);
                    translateAnimation.setInterpolator(new OvershootInterpolator());
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The confirm button is disabled while the animation runs, and the
                            // check before starting skips a second run if both the countdown and a
                            // tap ask to dismiss.
                            confirmLayout.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            confirmLayout.setEnabled(true);
                            // Removing newsView ends the banner; the page keeps no other reference
                            // to it in the decor view.
                            decorView.removeView(newsView);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (confirmLayout.isEnabled()) root.startAnimation(translateAnimation);
                }
            });
        }
    }

    public void slideIn() {
        if (root != null) {
            // measure(0, 0) asks for the natural size with both dimensions unspecified, because
            // the view has not been laid out yet.
            root.measure(0, 0);
            TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f,
                    -(root.getMeasuredHeight() + DensityUtils.dip2px(activity, 5)), 0f);
            translateAnimation.setDuration(600);
            translateAnimation.setInterpolator(new OvershootInterpolator());
            root.startAnimation(translateAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        if (confirmLayout == v) {
            dismissWithAnimation();
        } else if (titleText == v) {
            needClick = true;
        } else if (contentText == v) {
            needClick = true;
        } else if (dropIcon == v) {
            needClick = true;
            // The icon turns from 0 to 180 degrees when expanding and back when collapsing, and
            // expanded is flipped only afterwards.
            ObjectAnimator animator = ObjectAnimator.ofFloat(dropIcon, "rotation",
                    expanded ? 180f : 0f, expanded ? 0f : 180f);
            animator.setDuration(250);
            animator.start();
            contentText.setMaxLines(expanded ? collapsedLines : expandedLines);
            expanded = !expanded;
        }
    }

    public static void show(final Activity activity, final String msgTitle, final String msgContent, final boolean isNeedClick) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new InAppNewsPage(activity, msgTitle, msgContent, isNeedClick).afterShow(null);
            }
        });
    }


    @Override
    public void onPresentError(int requestCode, ErrorInfo errorInfo) {

    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {

    }

    @Override
    protected void attachPresenter() {
    }

    /**
     * false means collapsed, matching the collapsedLines that initViews sets.
     */
    boolean expanded = false;

    @Override
    protected void initViews() {
        decorView = (FrameLayout) activity.getWindow().getDecorView();

        newsView = View.inflate(activity, R.layout.vsdk_layout_inappnews, null);
        FrameLayout.LayoutParams inappnewsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 20 dp on each side and 5 dp from the top; the slide distances add the same 5 dp.
        inappnewsLayoutParams.setMargins(DensityUtils.dip2px(activity, 20), DensityUtils.dip2px(activity, 5), DensityUtils.dip2px(activity, 20), 0);
        inappnewsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        root = (LinearLayout) newsView.findViewById(R.id.layout_inappnews_ll);
        titleText = (TextView) newsView.findViewById(R.id.layout_inappnews_msg_title_tv);
        contentText = (TextView) newsView.findViewById(R.id.layout_inappnews_msg_content_tv);
        confirmLayout = (LinearLayout) newsView.findViewById(R.id.layout_inappnews_confirm_ll);
        confirmText = (TextView) newsView.findViewById(R.id.layout_inappnews_confirm_tv);
        dropIcon = (ImageView) newsView.findViewById(R.id.layout_inappnews_drop_iv);

        titleText.setOnClickListener(this);
        contentText.setMaxLines(collapsedLines);
        contentText.setOnClickListener(this);
        // LinkMovementMethod makes the links in the HTML content tappable.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        confirmLayout.setOnClickListener(this);
        confirmLayout.setOnTouchListener(this);
        dropIcon.setOnClickListener(this);
        dropIcon.setOnTouchListener(this);
        bindListeners();

        slideIn();
        boolean isMsgEmpty = true;
        if (!TextUtils.isEmpty(msgTitle)) {
            isMsgEmpty = false;
            titleText.setText(msgTitle);
        }
        if (!TextUtils.isEmpty(msgContent)) {
            isMsgEmpty = false;
            contentText.setText("");
            // API 24 and up use the flagged fromHtml; older versions only have the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= 24) {
                contentText.append(Html.fromHtml(msgContent, Html.FROM_HTML_MODE_COMPACT));
            } else {
                contentText.append(Html.fromHtml(msgContent));
            }
        }
        // Posted so the text has a layout. The drop icon appears when the last visible line is
        // ellipsized or the text runs past 3 lines.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                if (contentText.getLayout().getEllipsisCount(contentText.getLineCount() - 1) > 0) {
                    dropIcon.setVisibility(View.VISIBLE);
                } else if (contentText.getLineCount() > 3) {
                    dropIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        // When both strings are empty the view is never added, so the page shows nothing.
        if (isMsgEmpty) {
            BlackLog.showLogW("InAppNewsLayout dismiss -> isMsgEmpty: " + isMsgEmpty + " MsgTitle:" + msgTitle + " MsgContent:" + msgContent);
            return;
        }
        // FrameLayout.LayoutParams.MATCH_PARENT is -1, used here as the child index, which appends
        // the banner last so it draws above the existing content.
        decorView.addView(newsView, FrameLayout.LayoutParams.MATCH_PARENT, inappnewsLayoutParams);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCancelLoading() {

    }
}
