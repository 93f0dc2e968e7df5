package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;

/**
 * One input row: an optional icon, an optional area-code part ("+81" with a drop arrow), the text
 * field and an operation icon on the right (drop arrow for a saved-account list, or an eye that
 * reveals a typed password). The mode comes from the XML attributes android:inputType
 * (textPassword, textEmailAddress, number, phone ...), android:hint and android:src (icon).
 */
public class EditInputView extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ImageView iconIv;
    private TextView areaCodeTv;
    private ImageView areaCodeDropIv;
    private EditText et;
    private ImageView operationIv;

    private boolean pwdField;
    private boolean pwdShown;
    private boolean autoPwd;
    private boolean dropMode;
    private boolean dropOn;
    private boolean settingText;

    private BaseDialog baseDialog;
    private OnEtDropListener onEtDropListener;
    private OnEtFocusChangeListener onEtFocusChangeListener;
    private OnDropTextChangedListener dropTextChangedListener;

    public EditInputView(Context context) {
        this(context, null);
    }

    public EditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        iconIv = new ImageView(context);
        iconIv.setPadding(pad, 0, 0, 0);
        iconIv.setVisibility(GONE);
        addView(iconIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        areaCodeTv = new TextView(context);
        areaCodeTv.setPadding(pad, 0, 0, 0);
        areaCodeTv.setVisibility(GONE);
        addView(areaCodeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        areaCodeDropIv = new ImageView(context);
        areaCodeDropIv.setImageResource(android.R.drawable.arrow_down_float);
        areaCodeDropIv.setVisibility(GONE);
        addView(areaCodeDropIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        et = new EditText(context);
        et.setSingleLine(true);
        et.setBackground(null);
        et.setPadding(pad, pad, pad, pad);
        addView(et, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        operationIv = new ImageView(context);
        operationIv.setPadding(pad, pad, pad, pad);
        operationIv.setVisibility(GONE);
        addView(operationIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int inputType = InputType.TYPE_CLASS_TEXT;
        if (attrs != null) {
            inputType = attrs.getAttributeIntValue(ANDROID_NS, "inputType", inputType);
            int hintRes = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hintRes != 0) {
                et.setHint(hintRes);
            } else if (attrs.getAttributeValue(ANDROID_NS, "hint") != null) {
                et.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));
            }
            int iconRes = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (iconRes != 0) {
                setEtIcon(getResources().getDrawable(iconRes));
            }
        }
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        pwdField = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        et.setInputType(pwdField ? InputType.TYPE_CLASS_TEXT : inputType);
        if (pwdField) {
            setPwdOn();
        }

        operationIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropMode) {
                    dropOn = true;
                    operationIv.setImageResource(android.R.drawable.arrow_up_float);
                    if (onEtDropListener != null) {
                        onEtDropListener.onEtDrop(EditInputView.this, true);
                    }
                } else if (pwdField && !autoPwd) {
                    pwdShown = !pwdShown;
                    applyPwdMask();
                }
            }
        });

        et.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onEtFocusChangeListener != null) {
                    onEtFocusChangeListener.onEtFocusChange(EditInputView.this, hasFocus);
                }
            }
        });

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && baseDialog != null) {
                    // Closing the keyboard brings the system bars back; the dialog is made
                    // immersive again.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                    DialogControl.getInstance().setImmersiveMode(baseDialog.getWindow());
                }
                return false;
            }
        });

        et.addTextChangedListener(new TextWatcher() {
            private String before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingText) {
                    return;
                }
                if (autoPwd) {
                    // A filled-in saved password is never edited in part: any key clears it and
                    // the field becomes an ordinary password field.
                    String typed = s.toString().length() > before.length() && s.toString().startsWith(before)
                            ? s.toString().substring(before.length()) : "";
                    setInputText(typed);
                    et.setSelection(typed.length());
                    setPwdOn();
                }
                if (dropTextChangedListener != null) {
                    dropTextChangedListener.onTextChanged();
                }
            }
        });
    }

    private void applyPwdMask() {
        if (!pwdField) {
            return;
        }
        int sel = et.getSelectionEnd();
        settingText = true;
        et.setTransformationMethod(pwdShown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        settingText = false;
        if (sel >= 0) {
            et.setSelection(Math.min(sel, et.length()));
        }
        operationIv.setImageResource(android.R.drawable.ic_menu_view);
        operationIv.setAlpha(pwdShown ? 1f : 0.5f);
    }

    public String getInputText() {
        return et.getText().toString();
    }

    public void setInputText(String text) {
        settingText = true;
        et.setText(text);
        settingText = false;
    }

    public void setInputHint(String hint) {
        et.setHint(hint);
    }

    public void setEtIcon(Drawable icon) {
        iconIv.setImageDrawable(icon);
        iconIv.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void requestEtFocus() {
        et.requestFocus();
        et.setSelection(et.length());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        et.setEnabled(enabled);
        operationIv.setEnabled(enabled);
        areaCodeTv.setEnabled(enabled);
        areaCodeDropIv.setEnabled(enabled);
    }

    public void setBaseDialog(BaseDialog dialog) {
        baseDialog = dialog;
    }

    /** "drop" shows the drop arrow that opens the saved-account list, "none" hides it. */
    public void refreshOperation(String operation) {
        dropMode = "drop".equals(operation);
        if (dropMode) {
            operationIv.setAlpha(1f);
            operationIv.setImageResource(dropOn ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
            operationIv.setVisibility(VISIBLE);
        } else if (pwdField && !autoPwd) {
            applyPwdMask();
            operationIv.setVisibility(VISIBLE);
        } else {
            operationIv.setVisibility(GONE);
        }
    }

    /** Called when the drop-down list has closed. */
    public void closeDropOn() {
        dropOn = false;
        if (dropMode) {
            operationIv.setImageResource(android.R.drawable.arrow_down_float);
        }
    }

    /** Typed password: masked, the eye can reveal it. */
    public void setPwdOn() {
        autoPwd = false;
        pwdShown = false;
        applyPwdMask();
        if (pwdField && !dropMode) {
            operationIv.setVisibility(VISIBLE);
        }
    }

    /** The reveal eye is hidden and the text stays masked. */
    public void setPwdOff() {
        pwdShown = false;
        applyPwdMask();
        if (!dropMode) {
            operationIv.setVisibility(GONE);
        }
    }

    /** The content is a saved password filled in by the SDK: masked, not revealable. */
    public void setAutoPwd_On() {
        autoPwd = true;
        setPwdOff();
    }

    /** Back to ordinary text typing (no saved password in the field). */
    public void setInputTypeText() {
        autoPwd = false;
        settingText = true;
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        settingText = false;
        applyPwdMask();
    }

    public TextView getEtAreaCodeTv() {
        return areaCodeTv;
    }

    public String getEtAreaCodeValue() {
        return areaCodeTv.getText().toString();
    }

    public void setEtAreaCodeVisibility(int visibility) {
        areaCodeTv.setVisibility(visibility);
    }

    public void setEtAreaCodeDropIvVisibility(int visibility) {
        areaCodeDropIv.setVisibility(visibility);
    }

    public void setEtAreaCodeOnClick(OnClickListener listener) {
        areaCodeTv.setOnClickListener(listener);
        areaCodeDropIv.setOnClickListener(listener);
    }

    public void setOnEtDropListener(OnEtDropListener listener) {
        onEtDropListener = listener;
    }

    public void setOnEtFocusChangeListener(OnEtFocusChangeListener listener) {
        onEtFocusChangeListener = listener;
    }

    public void setDropEtTextChangedListener(OnDropTextChangedListener listener) {
        dropTextChangedListener = listener;
    }

    public interface OnEtDropListener {
        void onEtDrop(View v, boolean showing);
    }

    public interface OnEtFocusChangeListener {
        void onEtFocusChange(View v, boolean hasFocus);
    }

    public interface OnDropTextChangedListener {
        void onTextChanged();
    }
}
