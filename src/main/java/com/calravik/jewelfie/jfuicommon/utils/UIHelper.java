package com.calravik.jewelfie.jfuicommon.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calravik.jewelfie.jfuicommon.JFUICommonLibManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keyboard, dimension and date helpers. Dates from the server are UTC "yyyy-MM-dd'T'HH:mm:ss"
 * stamps; they are shown in the device time zone.
 */
public class UIHelper {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String ISO_8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
    private static final String ONLY_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Hides the soft keyboard opened for the given view. A null view is ignored.
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard when a text field is taking input.
     */
    public static void checkKeyboardIsOpenOrNotAndHideIt() {
        InputMethodManager inputMethodManager = (InputMethodManager) JFUICommonLibManager.getInstance()
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Order dates: "2017-03-05T10:15:00" gives "05 Mar 2017" (in the device time zone). A stamp
     * that does not parse is returned as it is.
     */
    public static String getFormattedDate(String serverDate) {
        return formatServerDate(serverDate, DISPLAY_DATE_FORMAT);
    }

    /**
     * Attribute, review and ship-by dates as "dd/MM/yyyy", the form the date fields take as
     * input. A stamp that does not parse is returned as it is.
     */
    public static String getFormattedStringDate(String serverDate) {
        return formatServerDate(serverDate, ONLY_DATE_FORMAT);
    }

    private static String formatServerDate(String serverDate, String outputPattern) {
        Date date = parseServerDate(serverDate);
        if (date == null) {
            return serverDate;
        }
        return new SimpleDateFormat(outputPattern, Locale.getDefault()).format(date);
    }

    /**
     * DateFormat.parse ignores trailing text, so stamps with milliseconds or an offset parse too.
     */
    private static Date parseServerDate(String serverDate) {
        if (serverDate == null) {
            return null;
        }
        SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return serverFormat.parse(serverDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return the day of the given date as "dd/MM/yyyy"
     */
    public static String getOnlyDate(Date date) {
        return new SimpleDateFormat(ONLY_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Reads a "dd/MM/yyyy" day as local midnight and renders it in UTC as
     * "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; null when the text does not parse.
     */
    public static String getUTCFormattedDate(String date) {
        try {
            Date localDate = new SimpleDateFormat(ONLY_DATE_FORMAT, Locale.US).parse(date);
            SimpleDateFormat utcFormat = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utcFormat.format(localDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * How long ago the server date was, e.g. "5 minutes ago" or "2 days ago".
     */
    public static String getUserReadableDifferenceFromCurrentDate(String serverDate) {
        Date date = parseServerDate(serverDate);
        if (date == null) {
            return serverDate;
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The current time in UTC as an ISO 8601 stamp, e.g. "2017-03-05T10:15:00.000Z".
     */
    public static String buildIso8601FormattedCurrentDate() {
        SimpleDateFormat isoFormat = new SimpleDateFormat(ISO_8601_DATE_FORMAT, Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return isoFormat.format(new Date());
    }
}
