/*
 * Shows a drop-down list of saved account names under an EditInputView so the user can pick one.
 * show() binds the input view, matches the popup width to it and fills the adapter through
 * updateAccountList. That method leaves out the name equal to the current input text and tells the
 * input view to offer "drop" or "none". showAsDropDown sizes the list to fit up to three rows
 * before displaying. Picking a row dismisses the popup and then hands the account string to the
 * registered listener; dismissal also closes the input's drop state and refreshes the list half a
 * second later.
 */
package com.welnemex.sdk.core.ui.dropdown;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.b.adapter.AccountDropAdapter;
import com.welnemex.sdk.core.control.AccountControl;
import com.welnemex.sdk.core.ui.widget.EditInputView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账号列表弹窗
 */
public class AccountPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AccountDropAdapter<String> adapter;
    private Activity activity;
    /**
     * Same list instance the adapter holds; null until updateAccountList first runs, and
     * showAsDropDown sizes rows from it.
     */
    private List<String> accountList;
    private AccountDropAdapter.ItemClickListener itemClickListener;

    private boolean shown=false;

    /**
     * Input view the popup belongs to; null until show() is first called, so every use checks for
     * null.
     */
    private EditInputView editInput;

    public AccountPopWindow(Activity activity) {
        this(activity,false);
    }

    /**
     * Reads stored accounts from AccountControl and keeps each "account" value except one equal to
     * the typed text. For example, saved a, b, c with "b" typed give [a, c]. With no input view
     * bound the filter text is "". A null or empty stored list leaves the adapter with an empty
     * list.
     */
    private void updateAccountList(){

        List<String> list = new ArrayList<>();
        list.clear();
        List<Map<String,String>> mList = AccountControl.getAccountList(activity);
        if(mList!=null){
            if(mList.size()>0){
                String inputText = editInput!=null?editInput.getInputText() : "";
                for (Map<String,String> map1 :mList ) {
                    String accountName = map1.get("account");
                    BlackLog.showLogV("account = " + accountName + " - inputText = " + inputText);
                    if(inputText.equals(accountName)) continue;
                    list.add(accountName);
                }
            }else{
                BlackLog.showLogW("list.size() <= 0 ");
            }
        }else{
            BlackLog.showLogW("List<Map<String, String>> == null");
        }

        adapter.setObjects(list);
        accountList = list;

        // The input view gets "drop" only while at least one other account remains to pick,
        // otherwise "none".
        if(editInput!=null){
            if(accountList.size()>0){
                editInput.refreshOperation("drop");
            }else{
                editInput.refreshOperation("none");
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(editInput!=null){
            editInput.closeDropOn();
            BlackLog.showLogI("SpinerPopWindow - dismiss closeDropOn() do");
            editInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAccountList();
                    BlackLog.showLogI("SpinerPopWindow - dismiss updateNameList() do");
                }
            },500);

        }
    }

    public AccountPopWindow(Activity context, boolean canDelete) {
        super(context);
        activity=context;
        initView(canDelete);
    }

    public void setItemClickListener(AccountDropAdapter.ItemClickListener clickListener) {
        itemClickListener=clickListener;
    }

    private void initView(boolean canDelete) {
        View view=LayoutInflater.from(activity).inflate(R.layout.vsdk_window_spinerpop,null);
        view.setPadding(0, 0, 0, 0);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key events and the back key can close it.
        setFocusable(true);
        // A fully transparent background drawable leaves only the list layout visible while still
        // giving PopupWindow a background for outside-touch dismissal.
        ColorDrawable drawable = new ColorDrawable(0x00000000);
        setBackgroundDrawable(drawable);
        listView= (ListView) view.findViewById(R.id.window_spinerpop_listview);
        adapter = new AccountDropAdapter<String>(activity,canDelete);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Binds and refreshes but does not display; the caller still has to call showAsDropDown. The
     * width comes from the input's current width, which is 0 before it has been laid out.
     */
    public void show(EditInputView inputView) {
        editInput = inputView;
        setWidth(inputView.getWidth());
        shown = true;
        updateAccountList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismiss runs before the listener, and the delayed refresh in dismiss then sees whatever
        // text the listener set.
        dismiss();
        if (itemClickListener!=null){
            String account=adapter.getItem(position).toString();
            itemClickListener.onItemClick(account);
        }
    }


    @Override
    public void showAsDropDown(View anchor) {
        // Below four entries the list height is n rows of 40dp plus n-1 dividers. For example, 3
        // accounts at density 2 give 3*80 + 2*divider px. Four or more entries, or an empty list,
        // keep the layout's own height.
        if(accountList!=null && accountList.size()<4){ //小于四个按内容显示
            if(accountList.size()>0){
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = accountList.size()*DensityUtils.dip2px(activity,40) + ((accountList.size()-1)*listView.getDividerHeight());
                listView.setLayoutParams(params);
            }
        }
        super.showAsDropDown(anchor);
    }
}
