/*
 * Parse-backed alarm stored in the AlarmLists class, with typed getters and setters over named
 * fields such as hour and minute bounds, prayer type, status and a weeks string. Each setter only
 * changes the local object through put, and nothing reaches the server until the caller saves it.
 * getQuery starts a server query over this class.
 */
package com.ixnedex.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.Serializable;

/**
 * Stored alarms
 */
@ParseClassName("AlarmLists")
public class PFAlarm extends ParseObject implements Serializable {

    public void setUser(PFUser user) {
        put("user", user);
    }

    public PFUser getUser() {
        // getParseUser returns a ParseUser, so the cast succeeds only when the stored user is a
        // PFUser instance.
        return (PFUser) getParseUser("user");
    }

    public void setUserID(String userID){
        put("ownerID", userID);
    }

    public String getUserID(){
        return getString("ownerID");
    }

    public void setGender(int gender) {put("gender", gender);}

    /**
     * getInt returns 0 for a missing field, so an unset gender reads as 0; the other int getters
     * behave the same way.
     */
    public int getGender() {return getInt("gender"); }

    public int getAlarmHourStart()
    {
        return getInt("hourStart");
    }

    public void setAlarmHourStart(int hour){put("hourStart", hour);}

    public int getAlarmHourEnd(){return getInt("hourEnd");}

    public void setAlarmHourEnd(int hour) {put("hourEnd", hour);}

    public  void setAlarmMinuteStart(int minute){put("minuteStart", minute);}

    public int getAlarmMinuteStart(){return getInt("minuteStart");}

    public void setAlarmEndTime(int endTime){put("endTime", endTime);}

    public int getAlarmEndTime(){return getInt("endTime");}

    public void setAlarmMinuteEnd(int minute) {put("minuteEnd", minute);}

    public int getAlarmMinuteEnd(){return getInt("minuteEnd");}

    public void setPrayerType(int prayerType){put("prayer", prayerType);}

    public int getPrayerType(){return getInt("prayer");}

    public void setAlarmStatus(Boolean status){put("alarmStatus", status);}

    /**
     * getBoolean yields false when alarmStatus was never set.
     */
    public Boolean getAlarmStatus(){return getBoolean("alarmStatus");}

    public void setWeeks(String weeks){put("weeks", weeks);}

    public String getWeeks(){return getString("weeks");}

    @Override
    public boolean equals(Object obj) {
        PFAlarm alarm = (PFAlarm) obj;
        // Alarms are equal when their object ids match; an unsaved alarm has a null id, so calling
        // equals on it throws.
        return (this.getObjectId().equals(alarm.getObjectId()));
    }

    public static ParseQuery<PFAlarm> getQuery()
    {
        return ParseQuery.getQuery(PFAlarm.class);
    }
}
