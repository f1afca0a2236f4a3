/*
 * Holds the four text fields of a contact message: name, phone, email and message. It is a plain
 * bean with getters and setters and no validation, and every field is null until set.
 */
package com.lanrarix.willing.Data.Models;

public class ContactUs {
    private String name;
    private String phone;
    private String email;
    private String message;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
