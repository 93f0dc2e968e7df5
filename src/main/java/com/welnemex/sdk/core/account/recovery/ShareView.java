/*
 * Builds a share-target picker inside an ActionDialog and sends the chosen target to a platform
 * API or to ShareHelper. Each constructor fixes one share kind (text, link, photo or video) in
 * shareType, together with the content fields that kind uses; the other fields keep their "" or
 * null defaults. initViews inflates the picker and adds a button for each platform whose enum
 * lists the current kind, and it always adds a More button. onClick matches the clicked view's tag
 * to a share method, which switches on shareType again, and then dismisses the dialog; all
 * outcomes go to the caller's callback.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.res.BitmapUtils;
import com.black.tools.res.DensityUtils;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.util.ShareHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareView extends BaseView {
	private ActionDialog dialog;
	/**
	 * Starts at -1, but every constructor overwrites it with one of the ShareTypeConstants values,
	 * so the share methods' default branches are reached only through a value outside those four.
	 */
	private int shareType = -1;

	/**
	 * Plain int codes for the share kinds. The three platform enums hold these values so initViews
	 * can compare them with shareType.
	 */
	private static interface ShareTypeConstants {
		public static final int TEXT = 0;
		public static final int LINK = 1;
		public static final int PHOTO = 2;
		public static final int VIDEO = 3;
	}

	private String linkUrl = "";
	private String title = "";
	private String content = "";
	private String hashTag = "";
	private String thumbnailUrl = "";
	private File imageFile = null;
	private File videoFile = null;
	/**
	 * Receives every outcome: platform results are passed straight through, a tap outside the
	 * buttons reports onCancel, and unsupported kinds report onError.
	 */
	private ISDK.Callback<String> callback = null;

	public ShareView(ActionDialog dialog, Activity activity, String content,
			String hashTag, ISDK.Callback<String> callback) {
		super(activity);
		this.dialog = dialog;
		this.shareType = ShareTypeConstants.TEXT;
		this.content = content;
		this.hashTag = hashTag;
		this.callback = callback;
	}

	/**
	 * Link share. Besides the URL it keeps an image file and a thumbnail URL, and only the WeChat
	 * webpage share reads those two.
	 */
	public ShareView(ActionDialog dialog, Activity activity, String linkUrl,
			File imageFile, String title, String content, String hashTag,
			String thumbnailUrl, ISDK.Callback<String> callback) {
		super(activity);
		this.dialog = dialog;
		this.shareType = ShareTypeConstants.LINK;
		this.linkUrl = linkUrl;
		this.imageFile = imageFile;
		this.title = title;
		this.content = content;
		this.hashTag = hashTag;
		this.thumbnailUrl = thumbnailUrl;
		this.callback = callback;
	}

	/**
	 * ShareView构造器（图片分享）
	 */
	public ShareView(ActionDialog dialog, Activity activity, File imageFile,
			String content, String hashTag, ISDK.Callback<String> callback) {
		super(activity);
		this.dialog = dialog;
		this.shareType = ShareTypeConstants.PHOTO;
		this.imageFile = imageFile;
		this.content = content;
		this.hashTag = hashTag;
		this.callback = callback;
	}

	/**
	 * Video share. The thumbnail file is stored in imageFile, so Facebook receives it as a bitmap,
	 * while the More path ignores it.
	 */
	public ShareView(ActionDialog dialog, Activity activity, File videoFile,
			File thumbNail, String title, String description, String hashTag,
			ISDK.Callback<String> callback) {
		super(activity);
		this.dialog = dialog;
		this.shareType = ShareTypeConstants.VIDEO;
		this.videoFile = videoFile;
		this.imageFile = thumbNail;
		this.title = title;
		this.content = description;
		this.hashTag = hashTag;
		this.callback = callback;
	}

	/**
	 * Empty because this view starts no presenter requests; the presenter callbacks at the end of
	 * the class are empty for the same reason.
	 */
	@Override
	protected void attachPresenter() {
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void initViews() {
		// The inflated root gets this view as its click listener but has no tag, so onClick treats
		// a tap on it as a cancel.
		View layoutChooseType = LayoutInflater.from(context).inflate(
				R.layout.vsdk_layout_share,
				null, true);
		layoutChooseType.setOnClickListener(this);
		dialog.setContentView(layoutChooseType);

		// Looked up through the dialog, so this must run after setContentView above.
		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.layout_share_ll);
		// One params object, 60dp wide with 6dp margins on every side, is reused for every button;
		// dip2px converts dp to pixels for this screen's density.
		LinearLayout.LayoutParams lilp = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(context, 60), LinearLayout.LayoutParams.WRAP_CONTENT);
		lilp.topMargin = DensityUtils.dip2px(context, 6);
		lilp.bottomMargin = DensityUtils.dip2px(context, 6);
		lilp.leftMargin = DensityUtils.dip2px(context, 6);
		lilp.rightMargin = DensityUtils.dip2px(context, 6);

		// Facebook buttons appear only when FacebookShareType lists the current kind (link, photo
		// or video) and the API's isClassRun check on the caller's stack frame returns true. The
		// break stops the loop after the first match.
		for (FacebookShareType type : FacebookShareType.values()) {
			if (type.value == this.shareType) {
				boolean isClassRun = FacebookApi.getInstance().isClassRun(
						Thread.currentThread().getStackTrace()[2]);
				if (isClassRun) {
					View postsButton = createShareButton(
							R.drawable.vsdk_login_facebook,
							R.drawable.vsdk_login_facebook_pressed,
							R.string.vsdk_share_type_facebook_posts);
					layout.addView(postsButton, lilp);

					View messengerButton = createShareButton(
							R.drawable.vsdk_icon_messenger,
							R.drawable.vsdk_icon_messenger_pressed,
							R.string.vsdk_share_type_messenger_friends);
					layout.addView(messengerButton, lilp);
				}
				break;
			}
		}

		// Twitter covers text, link and photo, so a video share gets no tweet button.
		for (TwitterShareType type : TwitterShareType.values()) {
			if (type.value == this.shareType) {
				boolean isClassRun = TwitterApi.getInstance().isClassRun(
						Thread.currentThread().getStackTrace()[2]);
				if (isClassRun) {
					View tweetsButton = createShareButton(
							R.drawable.vsdk_login_twitter,
							R.drawable.vsdk_login_twitter_pressed,
							R.string.vsdk_share_type_twitter_tweets);
					layout.addView(tweetsButton, lilp);
				}

				break;
			}
		}

		// WeChat also covers text, link and photo, and its three buttons map to channels 0, 1 and
		// 2 in onClick. For example, a video share ends up with the Facebook posts and Messenger
		// buttons, if available, plus More.
		for (WechatShareType type : WechatShareType.values()) {
			if (type.value == this.shareType) {
				boolean isClassRun = WechatApi.getInstance().isClassRun(
						Thread.currentThread().getStackTrace()[2]);
				if (isClassRun) {
					View sessionButton = createShareButton(
							R.drawable.vsdk_login_wechat,
							R.drawable.vsdk_login_wechat_pressed,
							R.string.vsdk_share_type_wechat_session);
					layout.addView(sessionButton, lilp);
					View timelineButton = createShareButton(
							R.drawable.vsdk_icon_timeline,
							R.drawable.vsdk_icon_timeline_pressed,
							R.string.vsdk_share_type_wechat_timeline);
					layout.addView(timelineButton, lilp);
					View favoriteButton = createShareButton(
							R.drawable.vsdk_icon_favorite,
							R.drawable.vsdk_icon_favorite_pressed,
							R.string.vsdk_share_type_wechat_favorite);
					layout.addView(favoriteButton, lilp);
				}

				break;
			}
		}

		// More is added for every kind, so the picker always has at least one button.
		View moreButton = createShareButton(R.drawable.vsdk_icon_more,
				R.drawable.vsdk_icon_more_pressed,
				R.string.vsdk_share_type_more);
		layout.addView(moreButton, lilp);

		// Called last so that any listener setup runs after all buttons exist; in this class it
		// does nothing.
		bindListeners();
	}

	/**
	 * type is a string resource id. It labels the button and, as a string, becomes the tag on the
	 * root, the icon and the label, so a click on any of the three is routed the same way in
	 * onClick.
	 */
	private View createShareButton(int normalIcon, int pressedIcon, int type) {
		View button = LayoutInflater.from(context).inflate(
				R.layout.vsdk_view_iconbutton,
				null, true);
		button.setOnClickListener(this);
		button.setTag("" + type);
		ImageView iv = (ImageView) button
				.findViewById(R.id.view_iconbutton_iv);
		// The selector swaps between the normal and pressed icons on touch.
		iv.setBackground(SelectorUtils.getDrawableSelector(
				context, normalIcon, pressedIcon));
		iv.setOnTouchListener(this);
		iv.setOnClickListener(this);
		iv.setTag("" + type);
		TextView tv = (TextView) button.findViewById(R.id.view_iconbutton_tv);
		tv.setText(type);
		tv.setTag("" + type);

		return button;
	}

	/**
	 * Slides the button row up from 200 pixels below its place over 600 ms, overshooting before it
	 * settles. initViews must have run first so that the dialog holds the scroll view.
	 */
	public void playEntryAnimation() {
		HorizontalScrollView layout = (HorizontalScrollView) dialog
				.findViewById(R.id.layout_share_scroll_view);

		TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, 200, 0);
		mHiddenAction.setDuration(600);
		mHiddenAction.setInterpolator(new OvershootInterpolator());
		layout.startAnimation(mHiddenAction);
	}

	@Override
	public void onClick(View v) {
		// Tags are compared as strings built from the same resource ids used in createShareButton.
		// A view without a matching tag, such as the background, falls through to onCancel when a
		// callback is set.
		if (("" + R.string.vsdk_share_type_facebook_posts).equals(v.getTag()))
			shareOnFacebook(0);
		else if (("" + R.string.vsdk_share_type_messenger_friends).equals(v
				.getTag()))
			shareOnFacebook(1);
		else if (("" + R.string.vsdk_share_type_twitter_tweets).equals(v
				.getTag()))
			shareOnTwitter();
		else if (("" + R.string.vsdk_share_type_wechat_session).equals(v
				.getTag()))
			shareOnWechat(0);
		else if (("" + R.string.vsdk_share_type_wechat_timeline).equals(v
				.getTag()))
			shareOnWechat(1);
		else if (("" + R.string.vsdk_share_type_wechat_favorite).equals(v
				.getTag()))
			shareOnWechat(2);
		else if (("" + R.string.vsdk_share_type_more).equals(v.getTag()))
			shareByMore();
		else if (callback != null)
			callback.onCancel();

		// Every click closes the picker, whether a share started, a cancel was reported or nothing
		// matched.
		dialog.dismiss();
	}

	/**
	 * shareChannel 0 means posts and 1 means Messenger, as passed from onClick. Text shares report
	 * the unsupported error, and the picker never shows a Facebook button for them.
	 */
	private void shareOnFacebook(int shareChannel) {
		switch (shareType) {
		case ShareTypeConstants.TEXT:
			callback.onError(ErrorCodes.ERROR_FACEBOOK_SHARE_TYPE_UNSUPPORTED);
			break;
		case ShareTypeConstants.LINK:
			FacebookApi.getInstance().shareLink(activity, shareChannel,
					linkUrl, this.hashTag, callback);
			break;
		case ShareTypeConstants.PHOTO:
			// The Facebook photo call takes a list, so the single image is wrapped in a
			// one-element list.
			List<File> photos = new ArrayList<File>();
			photos.add(imageFile);
			FacebookApi.getInstance().sharePhoto(activity, shareChannel,
					photos, this.hashTag, callback);
			break;
		case ShareTypeConstants.VIDEO:
			// The thumbnail file is decoded to a bitmap before the call, and title and content
			// become the video's title and description.
			FacebookApi.getInstance().shareVideo(activity, shareChannel, title,
					content, BitmapUtils.fileToBitmap(imageFile), videoFile, this.hashTag,
					callback);
			break;
		default:
			callback.onError(ErrorCodes.ERROR_FACEBOOK_SHARE_TYPE_UNSUPPORTED);
			break;
		}
	}

	/**
	 * Kinds for which Facebook buttons are offered; value ties each constant to its
	 * ShareTypeConstants code.
	 */
	private enum FacebookShareType {
		LINK(ShareTypeConstants.LINK), PHOTO(ShareTypeConstants.PHOTO), VIDEO(
				ShareTypeConstants.VIDEO);

		private int value = -1;

		private FacebookShareType(int value) {
			this.value = value;
		}
	}

	private void shareOnTwitter() {
		String url;
		switch (shareType) {
		case ShareTypeConstants.TEXT:
			// Text tweets attach no file, and the single hashtag is sent as a one-element array.
			TwitterApi.getInstance().composeTweets(activity, content, (File) null,
					new String[] { this.hashTag }, false, callback);
			break;
		case ShareTypeConstants.LINK:
			// Joins the non-empty parts in the order title, link, content, and each of the first
			// two is followed by a newline. Example: title "Hi", linkUrl "L" and an empty content
			// give "Hi\nL\n".
			url = "";
			if (!TextUtils.isEmpty(title)) url += title + "\n";
			if (!TextUtils.isEmpty(linkUrl)) url += linkUrl + "\n";
			if (!TextUtils.isEmpty(content)) url += content;
			TwitterApi.getInstance().composeTweets(activity, url, (File) null,
					new String[] { this.hashTag }, false, callback);
			break;
		case ShareTypeConstants.PHOTO:
			TwitterApi.getInstance().composeTweets(activity, content, imageFile,
					new String[] { this.hashTag }, false, callback);
			break;
		// Video shares reach this branch and report the Twitter unsupported error; the picker
		// offers no tweet button for them.
		default:
			callback.onError(ErrorCodes.ERROR_TWITTER_SHARE_TYPE_UNSUPPORTED);
			break;
		}
	}

	private enum TwitterShareType {
		TEXT(ShareTypeConstants.TEXT), LINK(ShareTypeConstants.LINK), PHOTO(
				ShareTypeConstants.PHOTO);

		private int value = -1;

		private TwitterShareType(int value) {
			this.value = value;
		}
	}

	/**
	 * shareChannel 0, 1 and 2 come from the session, timeline and favorite buttons in onClick.
	 */
	private void shareOnWechat(int shareChannel) {
		switch (shareType) {
		case ShareTypeConstants.TEXT:
			WechatApi.getInstance().shareText(activity, shareChannel, content,
					callback);
			break;
		case ShareTypeConstants.LINK:
			// The webpage share receives the link, thumbnail URL, title, content and image file
			// together.
			WechatApi.getInstance().shareWebpage(activity, shareChannel,
					linkUrl, thumbnailUrl, title, content, imageFile, callback);
			break;
		case ShareTypeConstants.PHOTO:
			WechatApi.getInstance().shareImage(activity, shareChannel, imageFile,
					callback);
			break;
		case ShareTypeConstants.VIDEO:
			// 视频类型不做处理
			break;
		default:
			callback.onError(ErrorCodes.ERROR_WECHAT_SHARE_TYPE_UNSUPPORTED);
			break;
		}
	}

	private enum WechatShareType {
		TEXT(ShareTypeConstants.TEXT), LINK(ShareTypeConstants.LINK), PHOTO(
				ShareTypeConstants.PHOTO);

		private int value = -1;

		private WechatShareType(int value) {
			this.value = value;
		}
	}

	private void shareByMore() {
		// This local title is the chooser heading from resources and shadows the field, so the
		// field is read as this.title for the shared subject.
		String title = activity.getString(R.string.vsdk_gam_share_now);
		switch (shareType) {
		case ShareTypeConstants.TEXT:
			ShareHelper.shareText(activity, title, this.title, this.content,
					this.hashTag, callback);
			break;
		case ShareTypeConstants.LINK:
			ShareHelper.shareTextWithExtra(activity, title, this.title,
					this.content, this.linkUrl, this.hashTag, callback);
			break;
		case ShareTypeConstants.PHOTO:
			// Photo and video shares pass only the file, so content and hashtag are not sent on
			// this path.
			ShareHelper.shareImage(activity, title, this.imageFile, callback);
			break;
		case ShareTypeConstants.VIDEO:
			ShareHelper.shareVideo(activity, title, this.videoFile, callback);
			break;
		default:
			callback.onError(ErrorCodes.ERROR_SHARE_TYPE_UNSUPPORTED);
			break;
		}
	}

	@Override
	public void onPresentSuccess(int requestCode, BaseEntity.Response t) {
	}

	@Override
	public void onPresentError(int requestCode, ErrorInfo error) {

	}

	@Override
	protected void onCancelLoading() {
	}
}
