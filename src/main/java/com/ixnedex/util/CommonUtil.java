/*
 * Holds static helpers for network checks, date formatting and parsing, relative time text, age
 * from a birth year, hiding the soft keyboard, and reading the country code from the cached
 * address lookup.
 */
package com.ixnedex.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixnedex.AppGlobal;
import com.ixnedex.model.AddressItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class CommonUtil {
    /**
     * Checks the mobile network first and Wi-Fi only when mobile is not connected, and reports
     * true for either; any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean status = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    public static String getDateStr(Date time, String format)  {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(time);
    }

    /**
     * Reads the year before the first '.', so "1990.05.12" gives the current year minus 1990. A
     * birthday without '.' makes indexOf return -1, and substring then throws.
     */
    public static String getAgeFromYear(String birthday) {
        String strYear = birthday.substring(0, birthday.indexOf("."));
        int nYear = Integer.valueOf(strYear);
        int age = Calendar.getInstance().get(Calendar.YEAR) - nYear;
        return " - Age " + String.valueOf(age);
    }

    public static void showNetworkError(Context context) {
        PrettyToast.showError(context, "Network Connection error");
    }

    /**
     * Breaks the elapsed milliseconds into whole days, then the remaining hours, then the
     * remaining minutes. For example 90,061,000 ms is 90,061 s, which gives 1 day, 1 hour and 1
     * minute, so the result is "1 day ago".
     */
    public static String getPassedTimeByNormal(Date createdTime) {
        String showTimeStr = "unknown time";

        Date nowTime = new Date();
        Long timeDiff = nowTime.getTime() - createdTime.getTime();

        try {
            int dayInt = (int) (timeDiff / 1000L / 3600L / 24L);
            int hourInt = (int) ((timeDiff / 1000L - dayInt * 24 * 3600) / 3600L);
            int minuteInt = (int) (timeDiff / 1000L - dayInt * 24 * 3600 - hourInt * 3600) / 60;

            // Checks run from smallest to largest unit, and a created time in the future yields
            // zero or negative parts that end up in the "less then 1 minute ago" text.
            if (dayInt == 0 && hourInt == 0 && minuteInt == 0) {
                showTimeStr = "less then 1 minute ago";
            } else if (dayInt == 0 && hourInt == 0 && minuteInt == 1) {
                showTimeStr = "1 minute ago";
            } else if (dayInt == 0 && hourInt == 0 && minuteInt > 1) {
                showTimeStr = String.valueOf(minuteInt) + " minutes ago";
            } else if (dayInt == 0 && hourInt == 1) {
                showTimeStr = "1 hour ago";
            } else if (dayInt == 0 && hourInt > 1) {
                showTimeStr = String.valueOf(hourInt) + " hours ago";
            } else if (dayInt == 1) {
                showTimeStr = "1 day ago";
            } else if (dayInt > 1) {
                showTimeStr = String.valueOf(dayInt) + " days ago";
            } else {
                showTimeStr = "less then 1 minute ago";
            }
        }
        catch (Exception e) {
            return showTimeStr;
        }
        return showTimeStr;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses only the first address result and returns the short name of its first item typed
     * "country", or null when there are no results or no such item.
     */
    public static String getCurrentCountryCode() {
        if (AppGlobal.lstAddreses != null && AppGlobal.lstAddreses.results.size() > 0) {
            ArrayList<AddressItem> items = AppGlobal.lstAddreses.results.get(0).items;
            for (int i = 0; i < items.size(); i ++) {
                if (items.get(i).types.contains("country")) {
                    return items.get(i).shortName;
                }
            }
        }
        return null;
    }

    /**
     * Parses with the platform's default locale, and on a parse failure returns the current time
     * instead of null.
     */
    public static Date ConvertToDate(String dateString, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }
}
