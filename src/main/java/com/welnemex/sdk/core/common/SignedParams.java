/*
 * Collects request parameters sorted by key and turns them into a query string, which can be
 * signed. The signature is an MD5 over the unencoded pairs joined as "key=value&...", with the
 * game client secret appended. buildSignedQuery stores that signature under "sign" and then
 * URL-encodes each value, so the hashed text and the sent text differ in encoding.
 */
package com.welnemex.sdk.core.common;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeMap;

public class SignedParams extends TreeMap<String, String> {
  private static final long serialVersionUID = 1497924465313023729L;

  private static final String SIGN_KEY = "sign";

  // MD5 of the sorted "key=value" pairs joined by '&', followed by the game client secret.
  private String computeSign(Context context) {
    StringBuilder builder = new StringBuilder();
    Set<String> keys = keySet();
    for (String key : keys) {
      builder.append(key + "=" + get(key) + "&");
    }
    // deleteCharAt drops the trailing '&'. On an empty map the length is 0, so this throws
    // StringIndexOutOfBoundsException.
    return Encryption.encodeMD5(
        builder.deleteCharAt(builder.length() - 1).toString() + GameConfig.getGameClientSecret());
  }

  // Empty values are not stored.
  @Override
  public String put(String key, String value) {
    // Null also counts as empty, and the "" return takes the place of the usual previous value.
    if (!TextUtils.isEmpty(value)) return super.put(key, value);
    return "";
  }

  public String buildSignedQuery(Context context) {
    StringBuilder builder = new StringBuilder();
    // The hash is taken before "sign" is added, but a second call would include the stored sign in
    // its own hash.
    put(SIGN_KEY, computeSign(context));
    Set<String> keys = keySet();
    try {
      for (String key : keys) {
        builder.append(key + "=" + URLEncoder.encode(get(key), "utf-8") + "&");
      }
      return builder.deleteCharAt(builder.length() - 1).toString();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Computes the same hash as computeSign but stores nothing.
   */
  public String generateSign(Context context) {
    StringBuilder builder = new StringBuilder();
    Set<String> keys = keySet();
    for (String key : keys) {
      builder.append(key + "=" + get(key) + "&");
    }
    return Encryption.encodeMD5(
        builder.deleteCharAt(builder.length() - 1).toString() + GameConfig.getGameClientSecret());
  }

  public String toQueryString() {
    StringBuilder builder = new StringBuilder();
    Set<String> keys = keySet();
    try {
      for (String key : keys) {
        builder.append(key + "=" + URLEncoder.encode(get(key), "utf-8") + "&");
      }
      return builder.deleteCharAt(builder.length() - 1).toString();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return "";
  }
}
