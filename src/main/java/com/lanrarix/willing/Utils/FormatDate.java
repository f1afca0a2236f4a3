/*
 * Converts between dates and text with fixed patterns, always in the US locale, so digits do not
 * follow the device language.
 */
package com.lanrarix.willing.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatDate {
    public static final String datePattern_Date = "dd/MM/yyyy";
    public static final String datePattern_Time = "HH:mm";
    public static final String datePattern_TimeAndDate = "HH:mm dd/MM/yyyy";

    public String getString(Date date, String datePattern){
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern, Locale.US);
        try{
            // A null date makes format throw, and the method then returns the text No Value.
            return fmt.format(date);
        }
        catch (NullPointerException e){
            return "No Value";
        }
    }

    public Date getDate(String string,String datePattern){
        SimpleDateFormat fmt = new SimpleDateFormat(datePattern, Locale.US);
        try {
            // Returns null when the text cannot be parsed. Parsing starts at the beginning and
            // ignores trailing characters.
            return fmt.parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date getDateByMillSecond(long mill){
        return new Date(mill);
    }
}
