/*
 * Turns a timestamp into relative text for the UI: getPastText says how long ago, getFutureText
 * says how long remains, and getPositionInTimeList returns an index based on the time left until a
 * date. The constructor loads the localized strings and sets the unit lengths in milliseconds,
 * with a month of 30 days and a year of 360 days. The text methods divide the millisecond
 * difference by those units, pick a phrase by threshold, and pass it to textBuildByLanguage, which
 * orders the number, unit and past-time word for the current locale's language.
 */
package com.lanrarix.willing.Data;

import android.app.Activity;

import com.lanrarix.willing.R;
import com.lanrarix.willing.Utils.Location.MyLocation;

import java.util.Date;

public class ConvertDateToText {

    private Activity mActivity;
    private String pastTime, expiredTime, informationNotAvailable;
    private String minsAgo, oneMinAgo, hoursAgo, oneHourAgo, daysAgo, oneDayAgo, weeksAgo, oneWeekAgo, monthsAgo, oneMonthAgo, yearsAgo, oneYearAgo;
    private long min, hour, day, week, month, year;

    // setting time type
    private final int pastTimeType = 100, futureTimeType = 200;

    public ConvertDateToText(Activity activity) {
        this.mActivity = activity;
        this.initTimeValue();
        this.initTimeUnit();
    }

    private void initTimeValue() {
        pastTime = mActivity.getResources().getString(R.string.time_pastTime);
        expiredTime = mActivity.getResources().getString(R.string.time_expiredTime);
        informationNotAvailable = mActivity.getResources().getString(R.string.informationNotAvailable);

        // past time
        minsAgo = mActivity.getResources().getString(R.string.time_minsAgo);
        oneMinAgo = mActivity.getResources().getString(R.string.time_oneMinAgo);
        hoursAgo = mActivity.getResources().getString(R.string.time_hoursAgo);
        oneHourAgo = mActivity.getResources().getString(R.string.time_oneHourAgo);
        daysAgo = mActivity.getResources().getString(R.string.time_daysAgo);
        oneDayAgo = mActivity.getResources().getString(R.string.time_oneDayAgo);
        weeksAgo = mActivity.getResources().getString(R.string.time_weeksAgo);
        oneWeekAgo = mActivity.getResources().getString(R.string.time_oneWeekAgo);
        monthsAgo = mActivity.getResources().getString(R.string.time_monthsAgo);
        oneMonthAgo = mActivity.getResources().getString(R.string.time_oneMonthAgo);
        yearsAgo = mActivity.getResources().getString(R.string.time_yearsAgo);
        oneYearAgo = mActivity.getResources().getString(R.string.time_oneYearAgo);
    }

    private void initTimeUnit() {
        // Unit lengths in milliseconds: min 60,000, hour 3,600,000, day 86,400,000, then week is 7
        // days, month 30 days and year 12 such months.
        min = 1000 * 60;
        hour = min * 60;
        day = hour * 24;
        week = day * 7;
        month = day * 30;
        year = month * 12;
    }

    public String getPastText(long timeStamp) {
        long now = System.currentTimeMillis();

        long diff = now - timeStamp;
        min = (diff / min);
        hour = (diff / hour);
        day = (diff / day);
        week = diff / week;
        month = diff / month;
        year = diff / year;

        // Thresholds are checked from the smallest unit up and the first match wins; for example,
        // 3 hours ago gives min 180 and hour 3, which reaches the hour < 24 branch with count 3.
        // Days 7 to 13 read as one week, and 14 to 29 use the week count of 2, 3 or 4. A count of
        // 0 makes textBuildByLanguage use the singular phrase with no number, and a future
        // timestamp gives a negative diff, which lands in the one-minute branch.
        if (min <= 1)
            return textBuildByLanguage(pastTimeType, 0, oneMinAgo);
        else if (min < 60)
            return textBuildByLanguage(pastTimeType, min, minsAgo);
        else if (hour == 1)
            return textBuildByLanguage(pastTimeType, 0, oneHourAgo);
        else if (hour < 24)
            return textBuildByLanguage(pastTimeType, hour, hoursAgo);
        else if (day == 1)
            return textBuildByLanguage(pastTimeType, 0, oneDayAgo);
        else if (day > 1 && day < 7)
            return textBuildByLanguage(pastTimeType, day, daysAgo);
        else if (day >= 7 && day < 14)
            return textBuildByLanguage(pastTimeType, 0, oneWeekAgo);
        else if (day >= 14 && day < 30)
            return textBuildByLanguage(pastTimeType, week, weeksAgo);
        else if (month == 1)
            return textBuildByLanguage(pastTimeType, 0, oneMonthAgo);
        else if (month > 1 && month < 12)
            return textBuildByLanguage(pastTimeType, month, monthsAgo);
        else if (year == 1)
            return textBuildByLanguage(pastTimeType, 0, oneYearAgo);
        else if (year > 1)
            return textBuildByLanguage(pastTimeType, year, yearsAgo);
        else
            return informationNotAvailable;
    }

    public String getFutureText(long timeStamp) {
        long now = System.currentTimeMillis();

        long diff = timeStamp - now;
        min = (diff / min);
        hour = (diff / hour);
        day = (diff / day);
        week = (diff / week);
        month = (diff / month);
        year = (diff / year);


        // Only positive counts match, so a past timestamp or one less than a minute ahead falls
        // through to expiredTime. Weeks 2 to 4 cover 14 to 34 days, month == 1 then covers 35 to
        // 59 days, and anything longer is also expired.
        if (min < 60 && min > 0)
            return textBuildByLanguage(futureTimeType, min, minsAgo);
        else if (hour < 24 && hour > 0)
            return textBuildByLanguage(futureTimeType, hour, hoursAgo);
        else if (day == 1)
            return textBuildByLanguage(futureTimeType, 0, oneDayAgo);
        else if (day > 1 && day < 7)
            return textBuildByLanguage(futureTimeType, day, daysAgo);
        else if (week == 1)
            return textBuildByLanguage(futureTimeType, 0, oneWeekAgo);
        else if (week > 1 && week <= 4)
            return textBuildByLanguage(futureTimeType, week, weeksAgo);
        else if (month == 1)
            return textBuildByLanguage(futureTimeType, 0, oneMonthAgo);
        else
            return expiredTime;
    }

    private String textBuildByLanguage(int type, long time, String timeUnit) {
        // The language is read again through MyLocation on every call, so a locale change is
        // picked up by the next text built.
        String language = new MyLocation(mActivity).getCurrentLocale().getLanguage();

        switch (type) {
            case pastTimeType: {
                // For a language code containing "iw" the past-time word comes first; otherwise it
                // follows, so count 3 gives "3 " + hoursAgo + " " + pastTime.
                if (language.contains("iw")) {
                    if (time == 0)
                        return pastTime + " " + timeUnit;
                    else
                        return pastTime + " " + time + " " + timeUnit;
                } else {
                    if (time == 0)
                        return timeUnit + " " + pastTime;
                    else
                        return time + " " + timeUnit + " " + pastTime;
                }
            }
            case futureTimeType: {
                // Future counts are shown one higher than the truncated quotient, so 2 days 5
                // hours left gives day 2 and the text starts with 3.
                if (time == 0)
                    return timeUnit;
                else
                    return (time + 1) + " " + timeUnit;
            }
        }

        // Reached only for a type that matches neither selector.
        return informationNotAvailable;
    }

    /**
     * Maps the time until date to an index: 0 for under an hour, hours + 1 below 12 hours, 13 from
     * 12 hours up to a day, 13 + days for 1 to 6 days, 19 + weeks for 1 to 4 weeks, and 23 for 30
     * days or more. For example, 3 days ahead gives month 0, week 0 and day 3, so the index is 16.
     * A past date gives quotients of zero or below and returns 0.
     */
    public int getPositionInTimeList(Date date) {
        long now = System.currentTimeMillis();

        long diff = date.getTime() - now;
        int hour = (int) (diff / this.hour);
        int day = (int) (diff / this.day);
        int week = (int) (diff / this.week);
        int month = (int) (diff / this.month);

        if (month > 0)
            return 23;
        else if (week > 0)
            return week + 19;
        else if (day > 0)
            return day + 13;

        else {
            if (hour >= 12)
                return 13;
            else if (hour > 0)
                return hour + 1;
            else
                return 0;
        }
    }
}
