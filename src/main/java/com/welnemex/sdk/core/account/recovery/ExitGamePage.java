/*
 * Builds the exit-game dialog's content and routes its taps either to leaving the game or back
 * into it. initViews inflates the layout into the owning ExitGameDialog and picks the title by
 * game type. It then tries to show a banner decoded from a cached image file. onClick sends the
 * exit button to dialog.exitGame, and the close icon, the return button and the banner to
 * returnGame. Only a banner tap also opens the banner's stored link. The presenter, data and
 * loading hooks do nothing here.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.black.tools.res.ResIdUtils;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.ExternalLinks;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.core.util.ViewTouchHelper;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

public class ExitGamePage extends BaseView {
    /**
     * Owns the content view, so every view lookup in initViews goes through it, and it performs
     * the final exit or return.
     */
    private com.welnemex.sdk.core.ui.dialog.ExitGameDialog dialog;
    private FrameLayout displayLayout;
    private ImageView displayContent;
    private ImageView closeIcon;
    private TextView titleText;
    private LinearLayout tipTextLayout;
    private TextView tipText;
    private TextView exitGameText, returnGameText;

    public ExitGamePage(com.welnemex.sdk.core.ui.dialog.ExitGameDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    /**
     * With direct false the banner's link in LaunchState.exitBannerJumpUrl is opened first, only when
     * it is an http(s) URL. The dialog returns to the game either way.
     */
    private void returnGame(boolean direct) {
        BlackLog.showLogD("doReturnGame() is called -> direct:" + direct);
        if (!direct) {
            if (SdkUtils.isHttpUrl(LaunchState.exitBannerJumpUrl)) {
                ExternalLinks.openUrl(activity, LaunchState.exitBannerJumpUrl);
            }
        }
        // direct is true for the return button and the close icon, and false only for a banner
        // tap.
        dialog.returnToGame(direct);
    }

    /**
     * Leaves the plain title in place when the view is missing, the cache file does not exist, or
     * the file does not decode.
     */
    private void loadExitImage() {
        if (displayContent != null) {
            int imgWidth = DensityUtils.dip2px(activity, 320);
            int imgHeight = DensityUtils.dip2px(activity, 180);
            int imgRadius = DensityUtils.dip2px(activity, 10);
            File imgFile = new File(activity.getCacheDir(), "exitgamedialog_image.jpg");
            if (imgFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                if (bitmap == null) return;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Bitmap output = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                // src covers the whole decoded image and dst the full output, so drawBitmap scales
                // the image to fill 320x180 dp and stretches any image that is not 16:9.
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF dst = new RectF(0f, 0f, imgWidth, imgHeight);
                // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the two top corners are rounded and the bottom edge stays square.
                float[] arrayOfFloat = new float[]{imgRadius, imgRadius, imgRadius, imgRadius, 0f, 0f, 0f, 0f};
                Path ovalPath = new Path();
                ovalPath.addRoundRect(dst, arrayOfFloat, Path.Direction.CW);
                // Clipping must come before drawing; the ARGB_8888 output starts transparent, so
                // the cut-off corners stay see-through.
                canvas.clipPath(ovalPath);
                canvas.drawBitmap(bitmap, src, dst, paint);
                if (titleText != null && displayLayout != null) {
                    titleText.setVisibility(View.GONE);
                    displayLayout.setVisibility(View.VISIBLE);
                    displayContent.setImageBitmap(output);
                    // The cast requires tipText's parent to be a LinearLayout. The margins shrink
                    // by integer division, so a 30 px top margin becomes 10 px, and each call
                    // divides them again.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipText.getLayoutParams();
                    params.topMargin /= 3;
                    params.bottomMargin /= 3;
                    tipText.setLayoutParams(params);
                    ViewTouchHelper.animateView(displayLayout, 12d, 4d);
                }
            }
        }
    }

    private void exitGame() {
        BlackLog.showLogD("doExitGame() is called");
        dialog.exitGame();
    }

    @Override
    public void onClick(View v) {
        // The close icon and the return button return directly; only the banner passes false and
        // so may open its link first.
        if (exitGameText == v) exitGame();
        else if (returnGameText == v) returnGame(true);
        else if (closeIcon == v) returnGame(true);
        else if (displayLayout == v) returnGame(false);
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

    @Override
    protected void initViews() {
        // The content view has to be set before any findViewById, or every lookup below returns
        // null.
        dialog.setContentView(R.layout.vsdk_layout_exitgame);
        displayLayout = (FrameLayout) dialog.findViewById(R.id.layout_exitgame_display_fl);
        displayContent = (ImageView) dialog.findViewById(R.id.layout_exitgame_display_content_iv);
        closeIcon = (ImageView) dialog.findViewById(R.id.layout_exitgame_close_iv);
        titleText = (TextView) dialog.findViewById(R.id.layout_exitgame_title_tv);
        tipTextLayout = (LinearLayout) dialog.findViewById(R.id.layout_exitgame_tip_text_ll);
        tipText = (TextView) dialog.findViewById(R.id.layout_exitgame_tip_text_tv);
        exitGameText = (TextView) dialog.findViewById(R.id.layout_exitgame_exit_game_tv);
        returnGameText = (TextView) dialog.findViewById(R.id.layout_exitgame_return_game_tv);

        // 5: H5 游戏类型
        if (IConfig.getGameType() == 5) {
            String appNameTip = activity.getString(R.string.vsdk_exitgame_title_text);
            // The string resource is looked up by name; an id of 0 or less means it was not found,
            // and the usual title text is used instead.
            int h5TitleResId = new ResIdUtils("com.welnemex.sdk").getStringResIDByResName("sdk_h5_game_app_name");
            String appName = h5TitleResId > 0 ? activity.getString(h5TitleResId) : appNameTip;
            titleText.setText(appName);
        } else {
            titleText.setText(R.string.vsdk_exitgame_title_text);
        }

        // Runs after the title is set, because a successful banner load hides the title and
        // replaces it with the image.
        loadExitImage();
        displayLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        tipText.setOnClickListener(this);
        exitGameText.setOnClickListener(this);
        returnGameText.setOnClickListener(this);

        displayLayout.setOnTouchListener(this);
        // The selectors give each button a normal colour and a pressed colour.
        exitGameText.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_title_unfocus_text_color, R.color.vsdk_title_unfocus_text_pressed_color));
        returnGameText.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
        bindListeners();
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
