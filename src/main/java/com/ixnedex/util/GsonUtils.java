/*
 * Converts between JSON text and chat log lists, mute lists, location data and push payloads using
 * Gson. The list methods pass a TypeToken so that Gson builds elements of the right type instead
 * of generic maps. Only getPushInfo catches parse errors, and it needs the context given to the
 * constructor to show its error toast.
 */
package com.ixnedex.util;

import android.content.Context;

import com.ixnedex.model.ChatLog;
import com.ixnedex.model.LocationInfo;
import com.ixnedex.model.MuteModel;
import com.ixnedex.model.PushInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class GsonUtils {
  private Context mContext;

  public GsonUtils(Context context) {
    this.mContext = context;
  }

  /**
   * On bad JSON it shows an error toast and returns null instead of throwing.
   */
  public PushInfo getPushInfo(String jsonString) {
    Gson gson = new Gson();
    PushInfo post = null;
    Type listType = new TypeToken<PushInfo>() {}.getType();
    try {
      post = gson.fromJson(jsonString, listType);
    } catch (Exception e) {
      e.printStackTrace();
      PrettyToast.showError(mContext, "Error occur parsing JSon");
    }
    return post;
  }

  public static String getChatLogStr(List<ChatLog> lists) {
    Gson gson = new Gson();
    String jsonString = gson.toJson(lists, new TypeToken<List<ChatLog>>() {}.getType());
    return jsonString;
  }

  /**
   * Parse errors from Gson reach the caller, and the list returned can be appended to, as
   * ChatHistoryManage does.
   */
  public static List<ChatLog> getChatLog(final String json)
  {
    Gson gson = new Gson();
    List<ChatLog> listPosts = gson.fromJson(json, new TypeToken<List<ChatLog>>(){}.getType());
    return listPosts;
  }

  public static String getMuteLogStr(List<MuteModel> lists) {
    Gson gson = new Gson();
    String jsonString = gson.toJson(lists, new TypeToken<List<MuteModel>>() {}.getType());
    return jsonString;
  }

  public static List<MuteModel> getMuteLog(final String json)
  {
    Gson gson = new Gson();
    List<MuteModel> listPosts = gson.fromJson(json, new TypeToken<List<MuteModel>>(){}.getType());
    return listPosts;
  }

  /**
   * Unlike getPushInfo, this lets Gson parse errors reach the caller.
   */
  public static LocationInfo getLocationInfo(String jsonData) {
    Gson gson = new Gson();
    LocationInfo locationInfo = gson.fromJson(jsonData, new TypeToken<LocationInfo>(){}.getType());
    return locationInfo;
  }
}
