/*
 * Plain bean for a country entry: a display name, a code and an ISO identifier. Each is a string
 * that stays null until its setter runs, and nothing checks its format.
 */
package com.lanrarix.willing.Data.Models;

public class Country {
    private String name;
    private String code;
    private String countryISO;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }
}
