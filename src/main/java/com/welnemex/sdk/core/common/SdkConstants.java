/*
 * Holds fixed channel ids, an H5 key name and app package names as constants in nested interfaces.
 * ChannelType is kept only in source, so it leaves no trace in compiled classes.
 */
package com.welnemex.sdk.core.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SdkConstants {

  @Retention(RetentionPolicy.SOURCE)
  public @interface ChannelType {
    int SDK = 1;
    int FACEBOOK = 2;
    int GOOGLE = 3;
    int GUEST = 4;
    int TWITTER = 5;
    int WECHAT = 6;
    int AMAZON = 7;
    /**
     * Id 8 is skipped; NAVER follows AMAZON at 9.
     */
    int NAVER = 9;
  }

  public interface H5Constants {
    String SDK_H5_GAME_APP_NAME = "sdk_h5_game_app_name";
  }

  public interface StorePackageNames {
    String GoJek = "com.gojek.app";
    String GooglePlay = "com.android.vending";
    String Facebook = "com.facebook.katana";
    String Amazon_List = "com.amazon";
  }
}
