package com.lanrarix.willing.Data.DataManger;

/**
 * Singleton holding the signed-in user's details for the running app. Empty strings and id 0
 * mean "not set"; id 0 also means the user is not verified.
 */
public class UserData {

    private static UserData ourInstance = new UserData();
    private String token = "";
    private int userId = 0;
    private String name = "";
    // Server format: country code followed by the digits.
    private String phone = "";
    // UI format: a leading 0 followed by the digits.
    private String phoneToShow = "";

    public static UserData getInstance() {
        if (ourInstance == null) {
            ourInstance = new UserData();
        }
        return ourInstance;
    }

    private UserData() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneToShow() {
        return phoneToShow;
    }

    public void setPhoneToShow(String phoneToShow) {
        this.phoneToShow = phoneToShow;
    }
}
