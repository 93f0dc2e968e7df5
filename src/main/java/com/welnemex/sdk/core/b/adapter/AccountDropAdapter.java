/*
 * Backs a drop-down list of account names. setObjects stores the list, getCount and getItem read
 * it, and getView fills a recycled row that holds a name and a delete icon. Each item is shown as
 * its toString text. When the adapter is built with showDelete, tapping a row's icon opens a
 * confirmation prompt; on confirmation, if AccountControl.isAccountValid returns true for that
 * name, the row is removed from the list and the list is redrawn. The Activity passed to the
 * constructor supplies both the layout inflater and the prompt dialog.
 */
package com.welnemex.sdk.core.b.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.AccountControl;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountDropAdapter<T> extends BaseAdapter {

    /**
     * Starts empty so the list can be drawn before setObjects is called. setObjects replaces this
     * reference rather than copying into it.
     */
    private List<T> items = new ArrayList<>();
    private boolean showDelete;

    private Activity activity;
    private LayoutInflater inflater;

    public static interface ItemClickListener{
        void onItemClick(String itemName);
    }

    public AccountDropAdapter(Activity activity, boolean showDelete) {
        initInflater(activity);
        this.showDelete = showDelete;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows always hold the item's toString text, which is why getView can cast the result to
        // String.
        return items.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;

        // The row is inflated and its two child views cached in a ViewHolder tag only the first
        // time. Recycled rows reuse the tag and skip the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.vsdk_view_accountdrop, null);

            holder = new ViewHolder();

            holder.mUsernameTv = (TextView) view.findViewById(R.id.view_accountdrop_username_tv);
            holder.mDelIv = (ImageView) view.findViewById(R.id.view_accountdrop_del_iv);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final String item = (String) getItem(pos);

        holder.mUsernameTv.setText(item);
        // Both branches set the icon's visibility because a recycled row may still carry the state
        // of the row that used it before.
        if (showDelete) {
            holder.mDelIv.setVisibility(View.VISIBLE);
            holder.mDelIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确认后移除该账号，成功则从列表中删除
                    PromptDialog.getInstance(activity).showActionWithCallback("ask_remove_userinfo", new ISDK.Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // pos and item are captured when the row is bound, so the removal uses
                            // the position the row had at that time. Nothing is removed when the
                            // prompt is cancelled or reports an error.
                            if (AccountControl.isAccountValid(activity, item)) {
                                items.remove(pos);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                        }
                    }).show();

                }
            });

        } else {
            holder.mDelIv.setVisibility(View.GONE);
        }

        return view;
    }

    public void setObjects(List<T> items) {
        BlackLog.showLogI(items == null ? "objects -> null" : "objects.size() = " + items.size());
        // Stores the caller's list itself, so removals made by the delete button change that same
        // list.
        this.items = items;
    }

    private void initInflater(Activity a) {
        activity = a;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public TextView mUsernameTv;
        public ImageView mDelIv;
    }

}
