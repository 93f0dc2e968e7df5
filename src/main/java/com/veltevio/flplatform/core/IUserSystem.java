package com.veltevio.flplatform.core;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Implemented by the host screen. NativeHandle casts the implementation to Context for toasts, so
 * it must also be an Android Context.
 */
public interface IUserSystem {

	public void restart();

	public void copyToClipBoard(String text);

	public void callJS(String str);

	public void invokeLog(JSONObject jsonModel);

	public void executeCommand(JSONObject jsonObject);

	/**
	 * Returns nothing, so the implementation has to deliver the channel name by its own route.
	 */
	public void getChannelName();
	public void onGoLogin();
	public void onGoLogout();
	public void onGoSwitchUser();
	public void onGoPurchase(JSONObject jsonModel) throws UnsupportedEncodingException;
	public void onGoPaySubs(JSONObject jsonModel) throws UnsupportedEncodingException;
	public void onShowTool(JSONObject jsonModel);
	public void onExitGameDialog();
	public void onFinallyExitGame();
	public void runRuntime();

}
