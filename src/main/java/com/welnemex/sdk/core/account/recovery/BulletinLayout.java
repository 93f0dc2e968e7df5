/*
 * Shows bulletins inside a WebDialog2. In single mode the crash bulletin from BulletinManager
 * fills the web view. Otherwise a RecyclerView of bulletin labels sits beside (landscape) or above
 * (portrait) the web view, and selecting a label loads its URL. initViews measures the screen,
 * inflates the orientation-specific layout, sizes the panes and then calls loadData, which
 * attaches the adapter or loads the crash URL. selectedIndex and selectLines are shared by the
 * adapter, its holders and their listeners so that one underline marks the loaded bulletin.
 * onStart and onStop resume and pause the web view.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.session.BulletinManager;
import com.welnemex.sdk.core.ui.dialog.WebDialog2;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class BulletinLayout extends BaseView {


    private static final String TAG = "BulletinLayout";
    private WebDialog2 dialog;
    private ImageView closeIv;
    private WebView webView;

    /**
     * Fixed at construction. It decides both the layout in initViews and the data source in loadData.
     */
    private boolean singleMode = false;
    /**
     * Position of the label whose URL is loaded; starting at 0 makes the item at position 0 load
     * as soon as it is bound.
     */
    private int selectedIndex = 0;
    private ListView listView;

    /**
     * Every select-line view created by a holder, so that a selection can hide all of them before
     * showing its own; it grows by one per new holder.
     */
    private java.util.List<View> selectLines;
    private RecyclerView labelRv;

    public BulletinLayout(WebDialog2 dialog, Activity activity, boolean singleMode) {
        super(activity);
        this.dialog = dialog;
        this.singleMode = singleMode;
    }

    /**
     * webView is null until initViews runs, hence the check. WebView.pauseTimers pauses timers for
     * all WebViews in the process, not just this one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void loadData() {
        // Single mode loads nothing when there is no crash bulletin. Before initViews, labelRv is
        // null, so the list mode also does nothing.
        if (singleMode) {
            BulletinManager.BulletinItem crashBulletin = BulletinManager.getInstance().getCrashBulletin();
            // getCrashBulletin may return null, in which case the web view stays empty.
            if (crashBulletin != null) {
                loadUrl(crashBulletin.bulletinUrl);
            }

        } else {
            List<BulletinManager.BulletinItem> bulletins = BulletinManager.getInstance().getBulletins();
            if (labelRv != null) {
                // A new adapter is built on each call and replaces any earlier one on the list.
                BulletinAdapter adapter = new BulletinAdapter(bulletins);
                labelRv.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void attachPresenter() {
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void onCancelLoading() {

    }

    @Override
    public void onClick(View v) {

        if (closeIv == v) {
            // The dialog closes 200 ms after the tap rather than at once.
            closeIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 200);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    protected void initViews() {

        // Screen size in pixels from the default display; all pane sizes below derive from it.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidthPx = outMetrics.widthPixels;
        int screenHeightPx = outMetrics.heightPixels;

        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = null;
        RecyclerView.LayoutManager layoutManager = null;
        int widthDp = 0;
        int heightDp = 0;
        boolean isVert = false;

        int orientation = activity.getResources().getConfiguration().orientation;
        // Portrait: width is 4/5 of the screen width; height is 4/5 of the screen height plus
        // dip2px(85). Integer division runs before the multiply. Example: 1080x1920 with
        // dip2px(85)=255 gives height 255+384*4=1791 and width 216*4=864.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            rootView = inflater.inflate(R.layout.vsdk_layout_bulletin_portrait, null);
            heightDp = DensityUtils.dip2px(activity, 85);
            heightDp += screenHeightPx / 5 * 4;
            widthDp = screenWidthPx / 5 * 4;
            isVert = true;
        } else {
            // Landscape: height is 2/3 of the screen height plus dip2px(40); width is 16/9 of the
            // height minus dip2px(20). Example: 1920x1080 with dip2px(40)=120 and dip2px(20)=60
            // gives height 360*2+120=840 and width (780/9)*16=86*16=1376.
            rootView = inflater.inflate(R.layout.vsdk_layout_bulletin, null);
            heightDp = screenHeightPx / 3 * 2 + DensityUtils.dip2px(activity, 40);
            widthDp = (heightDp - DensityUtils.dip2px(activity, 20)) / 9 * 16;

        }

        LinearLayout modelLl = (LinearLayout) rootView.findViewById(R.id.layout_bulletin_ll);
        // Both bulletin layouts must give this LinearLayout a RelativeLayout parent, or this cast
        // fails.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) modelLl.getLayoutParams();
        rlp.width = widthDp;
        rlp.height = heightDp;
        modelLl.setLayoutParams(rlp);
        closeIv = (ImageView) rootView.findViewById(R.id.layout_bulletin_close_iv);
        closeIv.setOnClickListener(this);
        closeIv.setOnTouchListener(this);
        listView = (ListView) rootView.findViewById(R.id.layout_bulletin_label_lv);

        labelRv = (RecyclerView) rootView.findViewById(R.id.layout_bulletin_label_rv);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        // portrait shows the labels as a horizontal bar above the web view
        llm.setOrientation(isVert ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
        layoutManager = llm;
        labelRv.setLayoutManager(layoutManager);

        webView = (WebView) rootView.findViewById(R.id.layout_bulletin_wv);
        // The field keeps whatever configureWebView returns, and later calls use that instance.
        webView = dialog.configureWebView(webView);

        // Portrait: a 45dp label bar above the web view, which gets heightDp minus the 85dp added
        // earlier, i.e. 4/5 of the screen height. Landscape: the content row is heightDp minus
        // 40dp, and the web view takes the width minus 120dp at full height.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) labelRv.getLayoutParams();
            lp.width = widthDp;
            lp.height = DensityUtils.dip2px(activity, 45);
            labelRv.setLayoutParams(lp);
            lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
            lp.width = widthDp;
            lp.height = heightDp - DensityUtils.dip2px(activity, 85);
            webView.setLayoutParams(lp);
        } else {
            LinearLayout contentLl = (LinearLayout) rootView.findViewById(R.id.layout_bulletin_content_ll);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLl.getLayoutParams();
            lp.width = widthDp;
            lp.height = heightDp - DensityUtils.dip2px(activity, 40);
            contentLl.setLayoutParams(lp);
            lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
            lp.width = (widthDp - DensityUtils.dip2px(activity, 120));
            lp.height = (lp.MATCH_PARENT);
            webView.setLayoutParams(lp);
        }


        // Single mode hides the label list and stretches the web view to fill its parent. While a
        // crash is pending, the close button is hidden too, so this layout offers no way to close
        // the dialog.
        if (singleMode) {
            boolean crashPending = BulletinManager.getInstance().isCrashPending();
            if (crashPending) {
                closeIv.setVisibility(View.GONE);
            }

            labelRv.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.width = layoutParams.MATCH_PARENT;
            layoutParams.height = layoutParams.MATCH_PARENT;
            webView.setLayoutParams(layoutParams);
        }

        // Runs last because loadData needs labelRv and webView in place.
        dialog.setContentView(rootView);

        loadData();

    }

    private void loadUrl(String url) {
        // Before initViews there is no web view, so the call is dropped.
        if (webView == null)
            return;

        BlackLog.showLogD("bulletinItem.bulletinUrl -> " + url);
        // Only URLs that SdkUtils.isHttpUrl accepts are loaded; any other URL is logged and
        // ignored.
        if (SdkUtils.isHttpUrl(url)) {
            webView.loadUrl(url);
            BlackLog.showLogD("webView.loadUrl -> " + url);
        }
    }


    /**
     * Inflates the portrait or landscape item layout to match the current orientation and
     * registers its select line in the shared selectLines.
     */
    private class BulletinViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView titleTv;
        View selectLineV;

        BulletinViewHolder(Context context) {
            super(View.inflate(context, context.getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_PORTRAIT ? R.layout.vsdk_layout_bulletin_item_portrait : R.layout
                    .vsdk_layout_bulletin_item, null));
            iconIv = (ImageView) itemView.findViewById(R.id.layout_bulletin_item_icon_iv);
            titleTv = (TextView) itemView.findViewById(R.id.layout_bulletin_item_title_tv);
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                // Posted, so the horizontal scrolling setup runs after the constructor returns, on
                // a later pass of the UI thread.
                titleTv.post(new Runnable() {
                    @Override
                    public void run() {
                        titleTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        titleTv.setHorizontallyScrolling(true);
                    }
                });

            }
            selectLineV = itemView.findViewById(R.id.layout_bulletin_item_select_line_v);
            if (selectLines == null) {
                selectLines = new ArrayList<>();
            }
            // Each holder inflates its own line view, so this check only guards against adding the
            // same view twice.
            if (!selectLines.contains(selectLineV)) {
                selectLines.add(selectLineV);
            }
        }
    }


    private class BulletinAdapter extends RecyclerView.Adapter<BulletinViewHolder> {

        List<BulletinManager.BulletinItem> list;

        public BulletinAdapter(List<BulletinManager.BulletinItem> list) {
            this.list = list;
        }

        @Override
        public BulletinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BulletinViewHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(final BulletinViewHolder bulletinItemViewHolder, final int position) {
            // A null or empty list binds nothing; getItemCount already returns 0 in those cases.
            if (list != null && list.size() > 0) {
                final BulletinManager.BulletinItem bulletinItem = list.get(position);
                if (bulletinItem == null)
                    return;

                // 1 = new, 2 = hot, 3 = event
                if (bulletinItem.bulletinType == 1) {
                    bulletinItemViewHolder.iconIv.setImageResource(R.drawable.vsdk_bulletin_icon_new);
                    bulletinItemViewHolder.iconIv.setVisibility(View.VISIBLE);
                } else if (bulletinItem.bulletinType == 2) {
                    bulletinItemViewHolder.iconIv.setImageResource(R.drawable.vsdk_bulletin_icon_hot);
                    bulletinItemViewHolder.iconIv.setVisibility(View.VISIBLE);
                } else if (bulletinItem.bulletinType == 3) {
                    bulletinItemViewHolder.iconIv.setImageResource(R.drawable.vsdk_bulletin_icon_event);
                    bulletinItemViewHolder.iconIv.setVisibility(View.VISIBLE);
                } else {
                    // Any bulletinType other than 1, 2 or 3 hides the icon.
                    bulletinItemViewHolder.iconIv.setVisibility(View.GONE);
                }

                bulletinItemViewHolder.titleTv.setText(bulletinItem.bulletinTitle);
                if (bulletinItemViewHolder.titleTv.getContext().getResources().getConfiguration().orientation !=
                        Configuration.ORIENTATION_PORTRAIT) {
                    bulletinItemViewHolder.titleTv.setHorizontallyScrolling(true);
                }
                // A title tap on ACTION_UP hides every line, shows this one, records the position
                // and loads the URL, even when it is already selected. Returning false lets the
                // event continue, so the item click listener may also run.
                bulletinItemViewHolder.titleTv.setOnTouchListener(new View.OnTouchListener() {

                    boolean is;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        BlackLog.showLogD("onTouch -> event.getAction()" + event.getAction());
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 选择
                            if (selectLines != null && selectLines.size() > 0) {
                                for (View lineV : selectLines) {
                                    lineV.setVisibility(View.GONE);
                                }
                            }
                            bulletinItemViewHolder.selectLineV.setVisibility(View.VISIBLE);

                            selectedIndex = position;
                            // 加载webview
                            loadUrl(bulletinItem.bulletinUrl);
                        }
                        return false;
                    }
                });
                // Unlike the title touch, a click reloads only when the position changes. Example:
                // with selectedIndex 0, tapping item 2 sets it to 2 and loads; tapping item 2
                // again loads nothing.
                bulletinItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选择
                        if (selectLines != null && selectLines.size() > 0) {
                            for (View lineV : selectLines) {
                                lineV.setVisibility(View.GONE);
                            }
                        }
                        bulletinItemViewHolder.selectLineV.setVisibility(View.VISIBLE);

                        if (position != selectedIndex) {
                            selectedIndex = position;
                            // 加载webview
                            loadUrl(bulletinItem.bulletinUrl);
                        }
                    }
                });

                // Binding the selected position shows its line and loads its URL. This is how the
                // first bulletin appears, and rebinding that position loads it again.
                if (position == selectedIndex) {
                    bulletinItemViewHolder.selectLineV.setVisibility(View.VISIBLE);
                    loadUrl(bulletinItem.bulletinUrl);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            if (list != null) {
                return list.size();
            }
            return 0;
        }
    }

    /**
     * No presenter requests are made here, so both result hooks are empty.
     */
    @Override
    public void onPresentError(int reqId, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int reqId, BaseEntity.Response response) {

    }
}
