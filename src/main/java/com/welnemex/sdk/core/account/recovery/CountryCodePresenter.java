/*
 * Builds a scrollable picker of country dialling codes inside a PromptDialog and passes the chosen
 * country back to that dialog. initViews() sets the dialog's content and wires the cancel and
 * confirm buttons and the picker, then calls bindListeners(), which runs loadCountries() to turn
 * LaunchState.countryAreaCodeArray into CountryInfo rows for a ScrollPickerAdapter.
 * PhoneCodeViewProvider draws each row and stores its CountryInfo as the row view's tag, which
 * getSelectedCountry() and the item click listener read back. Confirming, or clicking the selected
 * row, calls applyCountryCode and then dismisses; cancel only dismisses. pickerView is assigned in
 * initViews(), so the list can only be loaded after it.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.ResIdUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.mvp.adapter.ScrollPickerAdapter;
import com.welnemex.sdk.core.store.AreaCodeData;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.widget.ScrollPickerView;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CountryCodePresenter extends BaseView {

    private PromptDialog dialog;
    private TextView cancelTextView;
    private TextView confirmTextView;
    private ScrollPickerView pickerView;

    /**
     * Shown as the first row and skipped when it appears again in the launch list. It must be
     * non-null with at least two characters once the list exists, because equals is called on it
     * and CountryInfo takes its first two characters.
     */
    private String countryCode;

    public CountryCodePresenter(PromptDialog dialog, Activity activity, String countryCode) {
        super(activity);
        this.dialog = dialog;
        this.countryCode = countryCode;
    }

    @Override
    protected void attachPresenter() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        dialog.setContentView(R.layout.vsdk_layout_scroll_select_phone_code);

        cancelTextView = dialog.findViewById(R.id.layout_select_phone_code_cancel_tv);
        cancelTextView.setOnClickListener(this);
        cancelTextView.setOnTouchListener(this);

        confirmTextView = dialog.findViewById(R.id.layout_select_phone_code_confirm_tv);
        confirmTextView.setOnClickListener(this);
        confirmTextView.setOnTouchListener(this);

        pickerView = dialog.findViewById(R.id.layout_select_phone_code_scroll_picker_view);
        // A LinearLayoutManager built this way lays rows out vertically.
        pickerView.setLayoutManager(new LinearLayoutManager(activity));

        bindListeners();
    }

    @Override
    protected void onCancelLoading() {

    }

    @Override
    protected void bindListeners() {
        // Loading happens here, not in loadData(), because it needs pickerView, which initViews()
        // assigns just before calling this.
        loadCountries();
    }

    /**
     * Returns null before initViews() builds the picker or when no row is selected. The tag is the
     * CountryInfo set in onBindView, and it can also be null.
     */
    public CountryInfo getSelectedCountry() {
        if (null == pickerView) {
            return null;
        }

        View selectedView = pickerView.getSelectedItemView();

        if (null == selectedView) {
            return null;
        }

        return (CountryInfo) selectedView.getTag();
    }

    private void loadCountries() {
        List<CountryInfo> list = new ArrayList<>();
        CountryInfo info;

        // When the array is null the list stays empty and the adapter gets zero rows; the sizing
        // below then gives 5 visible rows and offset 1.
        if (LaunchState.countryAreaCodeArray != null) {
            ResIdUtils ri = new ResIdUtils("com.welnemex.sdk");
            info = new CountryInfo(activity, ri, countryCode);
            // Inserting at index 0 keeps the current code first, ahead of every entry from the
            // launch array.
            list.add(0, info);

            for (String country : LaunchState.countryAreaCodeArray) {
                // Exact, case-sensitive match, so only an identical string is dropped as a
                // duplicate of the first row.
                if (countryCode.equals(country)) {
                    continue;
                }

                info = new CountryInfo(activity, ri, country);
                list.add(info);
            }
        }

        int selectIndex;
        int visibleItemNum;
        int size = list.size();
        // Small lists show 5 rows with the offset capped at 3: size 2 gives 2/2+1 = 2, and size 7
        // gives 4, capped to 3.
        if (size < 12) {
            visibleItemNum = 5;
            selectIndex = size / 2 + 1;
            selectIndex = Math.min(selectIndex, 3);
        } else if (size < 24) {
            // Mid-size lists show about a third of the rows: size 12 gives 5 rows, offset 3; size
            // 18 gives 7 rows, offset 4; size 23 gives 8 rows, offset 5.
            visibleItemNum = size / 3 + 1;
            selectIndex = visibleItemNum / 2 + 1;
        } else {
            // From 24 rows up, the window is fixed at 8 rows with offset 4.
            visibleItemNum = 8;
            selectIndex = 4;
        }

        ScrollPickerAdapter adapter = new ScrollPickerAdapter.Builder<CountryInfo>(activity)
                .setDataList(list)
                .selectedItemOffset(selectIndex)
                .visibleItemNumber(visibleItemNum)
                .setDivideLineColor(activity.getResources().getColor(R.color.vsdk_color_item_divider))
                .setItemViewProvider(new PhoneCodeViewProvider())
                .setOnClickListener(new ScrollPickerAdapter.OnItemClickListener() {
                    @Override
                    public void onSelectedItemClicked(View v) {
                        // The tag is the CountryInfo that onBindView stored on this row, or null
                        // for a row bound without one.
                        CountryInfo countryInfo = (CountryInfo) v.getTag();
                        if (null != countryInfo) {
                            // The code is applied only while the dialog is showing; otherwise the
                            // click does nothing.
                            if (dialog.isShowing()) {
                                dialog.applyCountryCode(countryInfo);
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .build();

        pickerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (cancelTextView == v) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (confirmTextView == v) {
            if (dialog.isShowing()) {
                // getSelectedCountry() can return null, and that value goes to applyCountryCode
                // unchanged.
                dialog.applyCountryCode(getSelectedCountry());
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onPresentError(int requestID, ErrorInfo errorInfo) {
        // A missing response logs and shows the network-error toast, a user cancel only logs, and
        // any other state shows the server's message.
        if (ErrorCodes.CODE_NO_RESPONSE == errorInfo.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);

        } else if (ErrorCodes.CODE_USER_CANCEL == errorInfo.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(context, errorInfo.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int requestID, BaseEntity.Response response) {
        BlackLog.showLogD("login successfully, so dismiss the dialog");
    }

    /**
     * Resolves a country's display name, phone code and flag from package resources by name, and
     * falls back to AreaCodeData when there is no name resource.
     */
    public static class CountryInfo {
        private static final String FLAG_RES_PREFIX = "vsdk_zflag_";
        private static final String COUNTRY_NAME_PREFIX = "country_name_";

        public String countryCode;
        public int countryPhoneCode = 0;
        public int countryFlagResId = 0;
        public int countryNameResId = 0;

        @Deprecated
        public String countryName;

        public String countryFlagImageUrl;

        public CountryInfo(Context context, ResIdUtils ri, String countryCode) {
            if (null == ri) {
                // A null ResIdUtils is replaced with one for the SDK package, so callers may pass
                // null.
                ri = new ResIdUtils("com.welnemex.sdk");
            }

            this.countryCode = countryCode;
            // Only the first two characters, lowercased, form the resource names: "US" becomes
            // "us", giving "country_name_us" and "vsdk_zflag_us". A code shorter than two
            // characters throws StringIndexOutOfBoundsException.
            String icc = countryCode.toLowerCase().substring(0, 2);
            countryNameResId = ri.getStringResIDByResName(COUNTRY_NAME_PREFIX + icc);
            if (countryNameResId > 0) {
                countryName = context.getString(countryNameResId);
            }

            // This phone code stands unless the fallback below finds a registered entry.
            countryPhoneCode = AreaCodeData.getCode(countryCode);
            // The fallback runs when there is no positive name resource id and no name; it takes the
            // code, name and flag URL that the init config registered. A missing id is zero.
            if (countryNameResId <= 0 && TextUtils.isEmpty(countryName)) {
                AreaCodeData.Item curInfo = AreaCodeData.getCountryArea(countryCode);
                if (null != curInfo) {
                    countryPhoneCode = curInfo.countryPhoneCode;
                    countryName = curInfo.countryName;
                    countryFlagImageUrl = curInfo.countryFlagImageUrl;
                }
            }

            // The flag id is looked up even after the fallback; when it is positive, onBindView
            // uses it instead of countryFlagImageUrl.
            countryFlagResId = ri.getDrawableResIDByResName(FLAG_RES_PREFIX + icc);
        }
    }

    static class PhoneCodeViewProvider implements ScrollPickerView.IViewProvider<CountryInfo> {

        @Override
        public int resLayout() {
            return R.layout.vsdk_view_scroll_picker_item;
        }

        @Override
        public void updateView(View rootView, boolean isSelected) {
            Space leftSpace = rootView.findViewById(R.id.view_scroll_picker_country_left_sp);
            LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) leftSpace.getLayoutParams();
            // The selected row gets spacer weight 3 instead of 4, so its leading space is smaller
            // than on other rows.
            spaceParams.weight = isSelected ? 3 : 4;
            leftSpace.setLayoutParams(spaceParams);

            TextView phoneCodeTextView = rootView.findViewById(R.id.view_scroll_picker_country_phone_code_tv);
            // setTextSize(float) uses sp, so the selected row is drawn at 16sp and bold, and the
            // others at 14sp, not bold.
            phoneCodeTextView.setTextSize(isSelected ? 16 : 14);
            phoneCodeTextView.getPaint().setFakeBoldText(isSelected);
        }

        @Override
        public void onBindView(View rootView, CountryInfo countryInfo) {
            ImageView flagImageView = rootView.findViewById(R.id.view_scroll_picker_country_flag_iv);
            TextView phoneCodeTextView = rootView.findViewById(R.id.view_scroll_picker_country_phone_code_tv);

            // A null item clears the flag and text, and the tag below is set to null, so
            // getSelectedCountry() returns null for this row.
            if (null == countryInfo) {
                flagImageView.setImageResource(R.color.vsdk_transparent);
                phoneCodeTextView.setText(null);
            } else {
                // A bundled drawable wins; otherwise the flag file for the URL is decoded, and any
                // exception is logged with the image view keeping its current image.
                if (countryInfo.countryFlagResId > 0) {
                    flagImageView.setImageResource(countryInfo.countryFlagResId);
                } else {
                    try {
                        File file = AreaCodeData.getFlagFile(rootView.getContext(), countryInfo.countryFlagImageUrl);
                        // decodeFile returns null for an unreadable file, and setImageBitmap(null)
                        // then clears the flag.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        flagImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        BlackLog.showLogE(e.toString());
                    }
                }

                // Name comes from the string resource, then countryName replaces it when
                // non-empty; name "X" with code 44 shows "X  (+44)".
                String name = "";
                if (countryInfo.countryNameResId > 0) {
                    name = rootView.getContext().getString(countryInfo.countryNameResId);
                }
                if (!TextUtils.isEmpty(countryInfo.countryName)) {
                    name = countryInfo.countryName;
                }

                phoneCodeTextView.setText(name + "  (+" + countryInfo.countryPhoneCode + ")");
            }

            // The tag is set in both branches, so every bound row carries its current CountryInfo
            // or null.
            rootView.setTag(countryInfo);
        }
    }
}
