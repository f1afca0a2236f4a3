/*
 * Groups the user's notification preferences in one bean. It holds switches for notifications and
 * quiet hours, flags for filtering by distance and by city, the distance itself, a time zone, and
 * lists of categories, cities and keywords. The nested QuietHours holds the start and end strings.
 * No field is given a value here, so the lists and objects start null and the flags start false
 * until they are set.
 */
package com.lanrarix.willing.Data.Models;

import com.lanrarix.willing.Data.Models.Enums.CategoryType;

import java.util.List;

/**
 * The user's notification settings. Distance is in meters.
 */
public class NotificationSettings {
    private int distance;
    /**
     * Each flag sits beside the value it pairs with, but nothing here ties them together. A flag
     * and its value are set independently, and a value is kept while its flag is off.
     */
    private boolean notificationActive;
    private boolean quietHoursActive;
    private boolean distanceChecked;
    private boolean cityChecked;
    private String timeZone;
    /**
     * Categories are stored as CategoryType values rather than Category objects, so titles and
     * icons are not part of these settings.
     */
    private List<CategoryType> categories;
    private List<City> cities;
    private List<String> keyWords;
    /**
     * Null until setQuietHours is called, so a caller reading the start or end time must check it
     * first.
     */
    private QuietHours quietHours;

    /**
     * Gson maps this by its field names, so the JSON form is {"startTime":"HH:mm","endTime":"HH:mm"}.
     * It is an inner class but never uses the outer instance, which Gson leaves null.
     */
    public class QuietHours {
        /**
         * These are plain strings, so nothing here checks their format or that the end comes after
         * the start. A span that crosses midnight can be stored.
         */
        private String startTime;
        private String endTime;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public boolean isNotificationActive() {
        return notificationActive;
    }

    public void setNotificationActive(boolean notificationActive) {
        this.notificationActive = notificationActive;
    }

    public boolean isQuietHoursActive() {
        return quietHoursActive;
    }

    public void setQuietHoursActive(boolean quietHoursActive) {
        this.quietHoursActive = quietHoursActive;
    }

    public boolean isDistanceChecked() {
        return distanceChecked;
    }

    public void setDistanceChecked(boolean distanceChecked) {
        this.distanceChecked = distanceChecked;
    }

    public boolean isCityChecked() {
        return cityChecked;
    }

    public void setCityChecked(boolean cityChecked) {
        this.cityChecked = cityChecked;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public List<CategoryType> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryType> categories) {
        this.categories = categories;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(List<String> keyWords) {
        this.keyWords = keyWords;
    }

    public QuietHours getQuietHours() {
        return quietHours;
    }

    /**
     * QuietHours is an inner class, so code outside needs an existing NotificationSettings to
     * create one, as in settings.new QuietHours().
     */
    public void setQuietHours(QuietHours quietHours) {
        this.quietHours = quietHours;
    }
}
