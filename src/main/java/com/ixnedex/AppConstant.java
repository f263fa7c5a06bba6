/*
 * Collects the app's shared constants in static fields: connection strings for the Sinch client,
 * integer codes for menu choices, alarm, notification and message types, string keys, and the
 * label arrays shown in pick lists. Several code groups equal the positions of the label arrays
 * further down, so a chosen index can be compared with a code directly. Many fields are not final,
 * so any code can reassign them at run time.
 */
package com.ixnedex;

public class AppConstant {
	public static String APP_KEY = "YOUR_SINCH_APP_KEY";
	public static String APP_SECRET = "YOUR_SINCH_APP_SECRET";
	public static String ENVIRONMENT = "clientapi.sinch.com";
	public static String PASS = "YOUR_PASSWORD";

	/**
	 * SELECT_FROM_CAMER (0) and SELECT_NEW_PIC (1) equal the first two positions of
	 * ary_editProfileMethod, and DELETE_PIC (2) equals its third.
	 */
	public final static int SELECT_FROM_CAMER = 0;
	public final static int SELECT_NEW_PIC = 1;

	/**
	 * These equal the two positions of ary_editTeamOption.
	 */
	public final static int CHANGE_PIC = 0;
	public final static int CHANGE_TEAM_NAME = 1;
	public final static int DELETE_PIC = 2;

	public static int MEMBER_PARSE_USER = 0;
	public static int MEMBER_PENDING_USER = 1;

	public static int CREATE = 0, EDIT = 0, ADD = 1;

	/**
	 * These are positions 0 to 4 of ary_notificationDuration; for example, 2 is "For 8 hours".
	 */
	public final static int NOTIFICATION_DISABLE_15_MIN = 0;
	public final static int NOTIFICATION_DISABLE_1_HOUR = 1;
	public final static int NOTIFICATION_DISABLE_8_HOUR = 2;
	public final static int NOTIFICATION_DISABLE_24_HOUR = 3;
	public final static int NOTIFICATION_DISABLE_UNTIL = 4;

	public static int NOTIFICATION_ALARM_ID = 101;

	public static int NOW_ALARM = 0, SOON_ALARM = 1;

	public static String ALARM_ONCE = "8";

	public static String IS_ENABLE_AFTER_ALARM = "isEnableAfterAlarm";

	public static String ALARM_REQUEST_CODE = "requestCode";
	public static String ALARM_TIME_MILLS = "timeMills";
	public static String ALARM_TYPE_IS_REMEMBER = "rememberAlarm";

	public static int SHOW_3USERS = 1, SHOW_ALL = 2;

	/**
	 * Index 0 is Sunday, so index 6 is "Sat".
	 */
	public static String[] Days = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	public static String[] PrayerTypes = { "Fajr", "Dhuhr", "Asr", "Magh", "Isha" };

	public static CharSequence ary_editProfileMethod[] = new CharSequence[] { "Select picture from camera roll", "Take a new picture", "Delete picture"
	};

	public static CharSequence ary_editUser[] = new CharSequence[] { "Change Username", "Change Usercode"
	};

	public static CharSequence ary_notificationDuration[] = new CharSequence[] { "For 15 minutes", "For 1 hour", "For 8 hours", "For 24 hours", "Until I turn it on again"
	};

	public static CharSequence ary_account[] = new CharSequence[] { "Edit phone number", "Log out", "Delete account"
	};

	public static CharSequence ary_editTeamOption[] = new CharSequence[] { "Change picture", "Change team name"
	};

	public static int TAKE_PHOTO_CODE = 2, SELECT_PICTURE_CODE = 1;

	public static int SEND_CHAT = 1, RECEIVE_CHAT = 2;

	public static String OBJECT_ID = "objectId", WEEKS = "weeks", ALARM_STATUS = "alarmStatus", END_TIME = "endTime", SENDER_ID = "sender", MESSAGE = "message", SENDER_NAME = "senderName", SENDER_AVATAR = "senderAvatar",
			TYPE = "type", USERID = "userID", USERCODE = "userCode", ALARM_HOUR = "alarmHour", ALARM_MIN = "alarmMin", ALARM_WEEKS = "alarmWeeks", TEAM_ID = "teamID", TEAM_NAME = "teamName", ALARM_ID = "alarmID", FBROOM_ID = "firebaseRoomID";

	/**
	 * Message and request type codes; 7 is not used, so each value from 1 to 16 except 7 names
	 * exactly one type.
	 */
	public static int ADHAN_PLAY_REQUEST = 1, ADHAN_PLAY_RESPONSE = 2, ADHAN_TURN_OFF_RESPONSE = 3, ADHAN_SNOOZE_RESPONSE = 4, ADHAN_AWAKE_RESPONSE = 5, ADHAN_PRAYED_RESPONSE = 6, SINCH_CALL_REQUEST = 8, SINCH_CALL_RESPONSE = 9, CHAT_FROM_WAKEUP = 10, CHAT_FROM_HISTORY = 11, TEAM_ADD_NOTIF = 12, CHAT_FROM_TEAM = 13, TEAM_ADMIN_NOTIF = 14,
			TEAM_ADMIN_REVOKE = 15, TEAM_USER_REMOVED = 16;
	public static int COUNT_DOWN_START_VALUE = 10;
}
