/*
 * Saves the list of active alarms in a private SharedPreferences file named after the package, and
 * reads it back. saveActiveAlarmArray joins request codes and fired flags into two strings under
 * separate keys, and getActiveAlarmArray splits both and pairs the entries by position. The
 * constructor must run first, since it sets the preferences both methods use.
 */
package com.ixnedex;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnedex.model.ActiveAlarm;

import java.util.ArrayList;

/**
 * Stores the active alarm list as two parallel strings joined by "#&#". For example, codes 3 and
 * 7, fired and not fired, become "3#&#7" and "1#&#0".
 */
public class AppPreference {

	public static final String TAG = "AppPreference";

	public static final String ALARM_LIST_CODE = "alarm_list_code";
	public static final String ALARM_LIST_FIRED = "alarm_list_fired";

	private static String APP_SHARED_PREFS;
	private String DIVKEY = "#&#";

	/**
	 * This field is static but set by every constructor, so all instances share the one assigned
	 * last.
	 */
	private static SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;

	public AppPreference(Context ctx) {
		APP_SHARED_PREFS = ctx.getApplicationContext().getPackageName();
		this.mPrefs = ctx.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		this.mPrefsEditor = mPrefs.edit();
	}
	
	public void saveActiveAlarmArray(ArrayList<ActiveAlarm> sendData) 
	{
	    // An empty list stores two empty strings, which read back as an empty list.
	    int nCount = sendData.size();
	    
	    String strCodes = "";
	    String strFired = "";
	    
	    for(int i = 0 ; i < nCount ; i ++)
	    {
	    	if(strCodes.length() == 0)
	    	{
	    		strCodes = String.valueOf(sendData.get(i).requestCode);
	    		if(sendData.get(i).hasFired)
	    			strFired = "1";
	    		else
	    			strFired = "0";
	    	}
	    	else
	    	{
	    		strCodes += DIVKEY + String.valueOf(sendData.get(i).requestCode);
	    		strFired += DIVKEY + (sendData.get(i).hasFired ? "1" : "0");
	    	}
	    }
	    
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(ALARM_LIST_CODE, strCodes);
		editor.putString(ALARM_LIST_FIRED, strFired);
		
        // commit writes synchronously, so the values are saved by the time this method returns.
        editor.commit();
	}
	
	public ArrayList<ActiveAlarm> getActiveAlarmArray() 
	{
	    ArrayList<ActiveAlarm> sendData = new ArrayList<ActiveAlarm>();
	    
	    String strCode = mPrefs.getString(ALARM_LIST_CODE, "");
	    String strFired = mPrefs.getString(ALARM_LIST_FIRED, "");
	    
	    // split takes a regular expression; "#&#" has no special characters, so it splits on the
	    // text as written.
	    String[] strCodeIndexs = strCode.split(DIVKEY);
	    String[] strFiredIndexs = strFired.split(DIVKEY);
	    
	    // "".split gives one empty element, and parseInt("") would throw, so empty storage is
	    // skipped here.
	    if(strCode.isEmpty() == false)
	    {
		    int nCount = strCodeIndexs.length;
		    
		    for(int i = 0 ; i < nCount ; i ++)
		    {
		    	int code = 0;
		    	
		    	if(strCodeIndexs.length > i)
		    		code = Integer.parseInt(strCodeIndexs[i]);
		    	
		    	boolean isFired = false;
		    	// A missing fired entry stays false: codes "3#&#7" with fired "1" give (3, fired)
		    	// and (7, not fired).
		    	if(strFiredIndexs.length > i)
		    	{
		    		if(strFiredIndexs[i].equals("1"))
		    			isFired = true;
		    		else
		    			isFired = false;
		    	}
		    	
		    	ActiveAlarm item = new ActiveAlarm(code, isFired);
		    	sendData.add(item);
		    }
	    }
	    
	    return sendData;
	}
}
