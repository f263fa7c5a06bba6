/*
 * Keeps app-wide mutable state in static fields: screen refresh flags, one shared Sinch client, a
 * location holder and two message store names.
 */
package com.ixnedex;

import com.ixnedex.model.LocationInfo;
import com.sinch.android.rtc.SinchClient;

public class AppGlobal {
  public static boolean MainFragmentNeedRefresh = false, AlarmFragmentNeedRefresh = false, ChatHistoryNeedRefresh = false;
  public static SinchClient sinchClient = null;
  public static LocationInfo lstAddreses = null;
  public static String SINGLE_MESSAGE_DB = "single_messages", TEAM_MESSAGE_DB = "team_messages";
}
