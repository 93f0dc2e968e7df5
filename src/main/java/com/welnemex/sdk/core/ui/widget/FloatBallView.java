/*
 * Shows a draggable floating logo in a panel window over an activity, with a horizontal menu of
 * shortcuts beside it that opens and closes on a tap. One shared instance is used: createFloatView
 * inflates the window and attaches it hidden, showFloatView makes it visible and starts a
 * background idle timer, and destroyFloatView detaches it and ends that timer. The logo's touch
 * listener, the timer thread and the main-thread handler share layoutParams, idleTime, onRight and
 * menuShown. After about ten idle seconds the handler shrinks the logo to a dimmed half-width tab
 * at the nearest edge and closes the menu; a drag or tap brings back the full logo.
 */
package com.welnemex.sdk.core.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.control.RedPointControl;
import com.welnemex.sdk.core.control.GameEventControl;
import com.welnemex.sdk.core.control.ExternalLinks;
import com.welnemex.sdk.core.session.FloatBallConfigManager;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.util.ViewTouchHelper;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;

public class FloatBallView implements View.OnClickListener, View.OnTouchListener {
    private final static String TAG = "FloatBallView";

    private static FloatBallView instance;
    /**
     * Message code the idle timer sends to the handler to collapse the logo.
     */
    private final int hideMessage = 100;
    /**
     * Sizes in dp, converted to pixels with the display density before use.
     */
    private final int logoSizeDp = 46;
    private final int menuWidthDp = 226;
    private final int itemWidthDp = 40;
    private final int menuPaddingDp = 22;
    private final int itemPaddingDp = 18;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int logoSize = 0;
    private Activity activity;
    private WindowManager windowManager;
    private ViewGroup floatView;
    private WindowManager.LayoutParams layoutParams;
    private HorizontalScrollView menuScroll;
    private LinearLayout menuLayout;
    private FrameLayout logoLayout;
    private ImageButton logoButton;
    private LinearLayout userLayout;
    private LinearLayout hideLayout;
    private LinearLayout websiteLayout;
    private LinearLayout facebookLayout;
    private LinearLayout praiseLayout;
    private LinearLayout gameLayout;
    private LinearLayout feedbackLayout;
    private boolean dragging = false;
    /**
     * Screen edge the ball is docked on; it decides which side the logo, padding and menu slide-in
     * use.
     */
    private boolean onRight;
    /**
     * Idle counter in seconds: positive values count up while the ball is shown, and reaching 11
     * triggers the collapse; -2 pauses counting until a touch-up sets it back to 1.
     */
    private int idleTime = 1;
    private Handler handler;
    private Thread thread;
    /**
     * Set by destroyFloatView to end the timer thread's loop.
     */
    private boolean destroyed = false;
    /**
     * Number of menu items made visible by the latest refreshMentState pass, used to size the
     * menu.
     */
    private int visibleCount = 0;
    private boolean menuShown = false;

    public FloatBallView() {
    }

    /**
     * Does nothing when the menu is already hidden, so the handler and the drag path can call it
     * freely.
     */
    private void hideMenu() {
        if (!menuShown) {
            return;
        }
        if (menuScroll != null) {
            menuScroll.setVisibility(View.GONE);
        }
        menuShown = false;
    }

    /**
     * Builds a panel window that wraps the menu width and is one logo tall, on the left edge with
     * its top one logo height above the vertical middle; e.g. screenHeight 1920 and logoSize 92
     * give y = 868. logoSize and screenHeight must be set before this runs.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        // Not-touch-modal lets touches outside the ball reach the windows behind it, and
        // not-focusable leaves key input with the activity.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = logoSize;
        params.x = 0;
        params.y = screenHeight / 2 - params.height;
        return params;
    }

    /**
     * Runs on a tap of the logo: toggles the menu, then restores the full-size opaque logo and
     * pushes the params, since the tap may have hit a collapsed tab.
     */
    private void restoreLayout() {
        if (menuScroll != null) {
            if (menuShown) {
                hideMenu();
            } else {
                showMenu();
            }
        }
        if (layoutParams != null) {
            applyLogoState(1.0f);
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    /**
     * True only while the view is added to a window; checked before removeView and the show and
     * hide calls so they act on an attached view.
     */
    private boolean isAttached() {
        return windowManager != null && floatView != null && floatView.getParent() != null;
    }

    /**
     * Refreshes item visibility and side first, so the slide-in starts from the correct edge: a
     * positive offset when docked right, a negative one when docked left.
     */
    private void showMenu() {
        if (menuScroll != null) {
            refreshMentState();
            menuScroll.setVisibility(View.VISIBLE);
            if (onRight) {
                ViewTouchHelper.slideIn(menuScroll, 50d, 0d);
            } else {
                ViewTouchHelper.slideIn(menuScroll, -50d, 0d);
            }
        }
        menuShown = true;
    }

    /**
     * Used inside the visibility conditions of refreshMentState: counts the item as shown and
     * returns VISIBLE, so visibleCount ends as the number of shown items.
     */
    private int countVisibleItem() {
        visibleCount++;
        return View.VISIBLE;
    }

    /**
     * Starts at most one timer thread, and only while the ball is visible. Each second it advances
     * idleTime if positive. From 1 it reaches 11 after ten ticks, posts hideMessage to the
     * main-thread handler, and sets -2 so the message is sent once until a touch-up resets the
     * counter.
     */
    private void startIdleTimer() {
        if (!isShowFloatView()) {
            return;
        }
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "floatViewIdelTime = " + idleTime);
                while (true) {
                    try {
                        Thread.sleep(1000);
                        if (destroyed) {
                            break;
                        }
                        if (idleTime > 0 && isShowFloatView()) {
                            idleTime++;
                            if (idleTime > 10) {
                                handler.sendEmptyMessage(hideMessage);
                                idleTime = -2;
                            }
                        }
                    } catch (InterruptedException e1) {
                        BlackLog.showLogE(TAG, e1.toString());
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Double-checked lazy creation of the shared instance.
     */
    public static FloatBallView getInstance() {
        if (instance == null) {
            synchronized (FloatBallView.class) {
                if (instance == null) {
                    instance = new FloatBallView();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early when already attached, so repeat calls keep the existing window. Otherwise it
     * reads the display size and converts 46dp to logoSize in pixels (e.g. 92px at density 2). It
     * then inflates the layout, wires the listeners and adds the window hidden; showFloatView must
     * follow to make it visible.
     */
    public boolean createFloatView(Activity activity) {
        if (floatView != null && windowManager != null && floatView.getParent() != null) {
            return true;
        }
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;
        logoSize = (int) (logoSizeDp * metric.density);
        floatView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.vsdk_view_floatball, null);
        menuScroll = floatView.findViewById(R.id.view_floatball_ment_hsv);
        menuScroll.setVisibility(View.GONE);
        menuLayout = floatView.findViewById(R.id.view_floatball_ment_ll);
        logoLayout = floatView.findViewById(R.id.view_floatball_logo_fl);
        logoButton = floatView.findViewById(R.id.view_floatball_logo_ib);
        userLayout = floatView.findViewById(R.id.view_floatball_ment_user_ll);
        websiteLayout = floatView.findViewById(R.id.view_floatball_ment_website_ll);
        facebookLayout = floatView.findViewById(R.id.view_floatball_ment_fb_ll);
        praiseLayout = floatView.findViewById(R.id.view_floatball_ment_praise_ll);
        gameLayout = floatView.findViewById(R.id.view_floatball_ment_gam_ll);
        feedbackLayout = floatView.findViewById(R.id.view_floatball_ment_feedback_ll);
        hideLayout = floatView.findViewById(R.id.view_floatball_ment_hide_ll);

        // Each menu item uses this class as click handler for its action and as touch listener for
        // press feedback.
        userLayout.setOnClickListener(this);
        userLayout.setOnTouchListener(this);
        websiteLayout.setOnClickListener(this);
        websiteLayout.setOnTouchListener(this);
        facebookLayout.setOnClickListener(this);
        facebookLayout.setOnTouchListener(this);
        praiseLayout.setOnClickListener(this);
        praiseLayout.setOnTouchListener(this);
        gameLayout.setOnClickListener(this);
        gameLayout.setOnTouchListener(this);
        feedbackLayout.setOnClickListener(this);
        feedbackLayout.setOnTouchListener(this);
        hideLayout.setOnClickListener(this);
        hideLayout.setOnTouchListener(this);

        // Added hidden; showFloatView switches it to visible.
        floatView.setVisibility(View.GONE);
        // Bound to the main looper so the idle thread's hide request changes views on the UI
        // thread; it acts only while the window exists and is shown.
        handler = new Handler(activity.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == hideMessage && layoutParams != null && windowManager != null && isShowFloatView()) {
                    applyLogoState(0.6f);
                    windowManager.updateViewLayout(floatView, layoutParams);
                    hideMenu();
                }
            }
        };
        logoButton.setOnTouchListener(new View.OnTouchListener() {
            // MIX is a pixel tolerance. A move more than 4*MIX (20px) from the down point starts a
            // drag, and position changes of MIX or less are ignored so small jitters cause no
            // layout update.
            private float downX = 0, downY = 0;
            final int MIX = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();// 拖动
                BlackLog.showLogE("onTouch -> action:" + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // -2 pauses the idle timer while the finger is down.
                        idleTime = -2;
                        dragging = false;
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - downX) > 4 * MIX || Math.abs(event.getY() - downY) > 4 * MIX) {
                            dragging = true;
                            // Places the window so the finger sits a quarter logo in from its left
                            // and half a logo down from its top; e.g. logoSize 92 and raw
                            // (500,700) give (477,654).
                            int tx = (int) event.getRawX() - logoSize / 2 / 2;
                            int ty = (int) event.getRawY() - logoSize / 2;
                            if (Math.abs(layoutParams.x - tx) + Math.abs(layoutParams.y - ty) > MIX) {
                                layoutParams.x = tx;
                                layoutParams.y = ty;
                                applyLogoState(1.0f);
                                windowManager.updateViewLayout(floatView, layoutParams);
                                hideMenu();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Touch-up restarts the idle countdown from 1.
                        idleTime = 1;
                        if (dragging) {
                            // On drop the ball is snapped. Near the bottom it is clamped: with
                            // screenHeight 1920 and logoSize 92, y beyond 1828 becomes 1782. A
                            // drop within 1.5 logos of the top lifts y to logoSize/3, and x docks
                            // to the left or right edge by the half of the screen the finger is
                            // in.
                            layoutParams.y = (int) event.getRawY() - logoSize / 2;
                            if (screenHeight - layoutParams.y < logoSize) {
                                layoutParams.y = screenHeight - logoSize * 3 / 2;
                            }
                            if ((int) event.getRawY() < logoSize * 3 / 2) {
                                layoutParams.y = logoSize / 3;
                            }
                            if ((int) event.getRawX() > screenWidth / 2) {
                                layoutParams.x = screenWidth - logoSize;
                            } else {
                                layoutParams.x = 0;
                            }
                            windowManager.updateViewLayout(floatView, layoutParams);
                        } else {
                            // A tap: picks the docking side from the finger position, checking the
                            // case of an open menu on the right against a 180dp menu width, then
                            // restoreLayout toggles the menu.
                            if (menuShown && onRight) {
                                int menuWidth = DensityUtils.dip2px(FloatBallView.this.activity, 180);
                                if ((int) event.getRawX() + menuWidth > screenWidth / 2) {
                                    layoutParams.x = screenWidth - logoSize;
                                    onRight = true;
                                }
                            } else if ((int) event.getRawX() > screenWidth / 2) {
                                if (layoutParams.x > screenWidth - logoSize) {
                                    layoutParams.x = screenWidth - logoSize;
                                }
                                onRight = true;
                            } else {
                                if (layoutParams.x < 0) {
                                    layoutParams.x = 0;
                                }
                                onRight = false;
                            }
                            restoreLayout();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        break;
                    default:
                        break;
                }
                // Returning false lets the button's own touch handling run as well.
                return false;
            }
        });
        // Params are created only after logoSize and the screen size are known.
        layoutParams = createLayoutParams();
        windowManager.addView(floatView, layoutParams);
        return true;
    }

    /**
     * Detaches the window if attached, flags the idle thread to end, and drops the window
     * references so isAttached becomes false.
     */
    public void destroyFloatView() {
        if (isAttached()) {
            windowManager.removeView(floatView);
        }
        destroyed = true;
        floatView = null;
        windowManager = null;
        layoutParams = null;
    }

    public void hideFloatView() {
        if (isAttached()) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * Side effect: when the ball is not on screen, idleTime is set to -2, which pauses the idle
     * timer.
     */
    public boolean isShowFloatView() {
        if (floatView != null && floatView.isShown()) {
            return true;
        }
        idleTime = -2;
        return false;
    }

    /**
     * The menu closes before any item's action runs; items are matched by identity.
     */
    public void onClick(View view) {
        hideMenu();
        if (view == userLayout) {
            TakeOverDialog.obtain(activity)
                    .begin()
                    .show();

        } else if (view == websiteLayout) {
            ExternalLinks.openUrl(websiteLayout.getContext(), FloatBallConfigManager.getInstance().getWebsiteUrl());
        } else if (view == facebookLayout) {
            ExternalLinks.openFacebookUrl(activity, FloatBallConfigManager.getInstance().getFacebookUrl());
        } else if (view == praiseLayout) {
            ExternalLinks.showPraiseDialog(activity);
        } else if (view == gameLayout) {
            GameEventControl.showEventDialog(activity);
        } else if (view == feedbackLayout) {
            RedPointControl.showCustomerWebDialog(activity);
        } else if (view == hideLayout) {
            PromptDialog.getInstance(activity).showAction("ask_hide_float_ball").show();
        }
    }

    /**
     * Re-reads the display size after rotation and keeps y. In either orientation, a ball docked
     * right moves to x = screenWidth, and one docked left keeps its x.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        BlackLog.showLogD(TAG, "onConfigurationChanged called~");
        DisplayMetrics metric = new DisplayMetrics();
        if (windowManager == null || floatView == null || layoutParams == null) {
            return;
        }
        windowManager.getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        int x = layoutParams.x;
        int y = layoutParams.y;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (onRight) {
                layoutParams.x = screenWidth;
                layoutParams.y = y;
            } else {
                layoutParams.x = x;
                layoutParams.y = y;
            }
        } else {
            if (onRight) {
                layoutParams.x = screenWidth;
                layoutParams.y = y;
            } else {
                layoutParams.x = x;
                layoutParams.y = y;
            }
        }
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    /**
     * Press feedback for menu items; returning false lets the click listener still fire.
     */
    public boolean onTouch(final View v, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewTouchHelper.pressDown(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ViewTouchHelper.pressUp(v);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Lays out the menu for the current side: logo and padding at END when docked right, START
     * when docked left. Each item is shown only when its config switch is positive and its content
     * exists. The width then fits the items: under five shown it is 226 - (5 - n) * 40 dp, so 3
     * items give 146dp; five or more use the full 226dp.
     */
    public void refreshMentState() {
        int itemPadding = DensityUtils.dip2px(activity, itemPaddingDp);
        int menuPadding = DensityUtils.dip2px(activity, menuPaddingDp);
        FrameLayout.LayoutParams logoLayoutParams = (FrameLayout.LayoutParams) logoLayout.getLayoutParams();
        FrameLayout.LayoutParams menuLayoutParams = (FrameLayout.LayoutParams) menuScroll.getLayoutParams();

        if (onRight) {
            logoLayoutParams.gravity = Gravity.END;
            menuLayout.setPadding(0, 0, itemPadding, 0);
            menuLayoutParams.setMargins(0, 0, menuPadding, 0);
        } else {
            logoLayoutParams.gravity = Gravity.START;
            menuLayout.setPadding(itemPadding, 0, 0, 0);
            menuLayoutParams.setMargins(menuPadding, 0, 0, 0);
        }
        logoLayout.setLayoutParams(logoLayoutParams);
        visibleCount = 0;
        if (userLayout != null) {
            userLayout.setVisibility((FloatBallConfigManager.getInstance().getUserSwitch() > 0 && !TextUtils.isEmpty(UserInfoManager.getInstance().getToken())) ?
                    countVisibleItem() : View.GONE);
        }
        if (websiteLayout != null) {
            websiteLayout.setVisibility((FloatBallConfigManager.getInstance().getWebsiteSwitch() > 0
                    && SdkUtils.isHttpUrl(FloatBallConfigManager.getInstance().getWebsiteUrl())) ? countVisibleItem() : View.GONE);
        }
        if (facebookLayout != null) {
            facebookLayout.setVisibility((FloatBallConfigManager.getInstance().getFacebookSwitch() > 0
                    && SdkUtils.isHttpUrl(FloatBallConfigManager.getInstance().getFacebookUrl())) ? countVisibleItem() : View.GONE);
        }
        if (praiseLayout != null) {
            // The praise item's visibility is set only inside the GooglePlay callback; the other
            // channel callbacks leave it unchanged.
            LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
                @Override
                public boolean GooglePlay() {
                    praiseLayout.setVisibility((FloatBallConfigManager.getInstance().getPraiseSwitch() > 0) ?
                            countVisibleItem() : View.GONE);
                    return false;
                }

                @Override
                public boolean Amazon() {
                    return false;
                }

                @Override
                public boolean OneStore() {
                    return false;
                }

                @Override
                public boolean Web() {
                    return false;
                }
            });
        }
        if (gameLayout != null) {
            gameLayout.setVisibility((FloatBallConfigManager.getInstance().getGamSwitch() > 0
                    && !GamInfoManager.getInstance().isGamInfoEmpty()) ? countVisibleItem() : View.GONE);
        }
        if (feedbackLayout != null) {
            feedbackLayout.setVisibility((FloatBallConfigManager.getInstance().getFeedbackSwitch() > 0
                    && !TextUtils.isEmpty(RedPointControl.getCustomerUrl(activity))) ? countVisibleItem() : View.GONE);
        }
        if (hideLayout != null) {
            hideLayout.setVisibility((FloatBallConfigManager.getInstance().getHideSwitch() > 0) ? countVisibleItem() : View.GONE);
        }
        if (visibleCount < 5) {
            menuLayoutParams.width = DensityUtils.dip2px(activity, menuWidthDp - (5 - visibleCount) * itemWidthDp);
        } else {
            menuLayoutParams.width = DensityUtils.dip2px(activity, menuWidthDp);
        }
        menuScroll.setLayoutParams(menuLayoutParams);
    }

    public boolean showFloatView() {
        return showFloatView(0, 0.4d);
    }

    /**
     * An x of 0 docks left, and any other value docks at screenWidth - logoSize. yPercent is a
     * fraction of screen height, e.g. 0.4 on 1920 gives y = 768. Logs an error and returns false
     * when the window is not attached.
     */
    public boolean showFloatView(int x, double yPercent) {
        if (isAttached()) {
            floatView.setVisibility(View.VISIBLE);
            if (x == 0) {
                layoutParams.x = x;
            } else {
                layoutParams.x = screenWidth - logoSize;
            }
            // Menu state is refreshed and the timer started before the full logo is applied and
            // the layout is pushed.
            refreshMentState();
            startIdleTimer();
            layoutParams.y = (int) (screenHeight * yPercent);
            applyLogoState(1.0f);
            windowManager.updateViewLayout(floatView, layoutParams);
        } else {
            BlackLog.showLogE(TAG, "ShowFloatView Error : show_floatviwe_before_create");
            return false;
        }
        return true;
    }

    /**
     * Alpha below 1 means the collapsed state: the button shrinks to half a logo wide, gets an
     * edge-specific drawable and is pinned to the nearer edge. For example, x 600 on a 1080-wide
     * screen with logoSize 92 becomes 1034. Alpha 1 restores the full width and the normal
     * drawable. Callers must then call updateViewLayout to apply layoutParams.
     */
    private void applyLogoState(float alpha) {
        ViewGroup.LayoutParams buttonParams = logoButton.getLayoutParams();
        if (Float.compare(alpha, 1.0f) < 0) {
            buttonParams.width = logoSize / 2;
            if (layoutParams.x < screenWidth / 2) {
                logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo_right);
                layoutParams.x = 0;
            } else {
                logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo_left);
                layoutParams.x = screenWidth - buttonParams.width;
            }
        } else {
            buttonParams.width = logoSize;
            logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo);
        }
        logoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoButton.setLayoutParams(buttonParams);
        layoutParams.alpha = alpha;
    }
}
