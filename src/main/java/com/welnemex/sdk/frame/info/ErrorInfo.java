/*
 * Holds a numeric state and a message describing a failure. The update methods change one field
 * and return the same object so calls can chain. getMsg swaps in a fixed placeholder when the
 * message is null or empty.
 */
package com.welnemex.sdk.frame.info;

import android.text.TextUtils;

public class ErrorInfo {
    private int state;
    private String msg;
 
    public ErrorInfo(int state,String msg) {
        this.state = state;
        this.msg = msg;
    }

    public String getMsg() {
        if(TextUtils.isEmpty(msg)){
            return "error msg is empty";
        }
        return msg;
    }

    public int getState() {
        return state;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Unlike getMsg, this prints the raw field, so a null message shows as "null" here.
        builder.append("[state : ").append(state).append(", msg : ").append(msg).append("]");
        return builder.toString();
    }

    public ErrorInfo updateMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public ErrorInfo updateState(int state) {
        this.state = state;
        return this;
    }
}
