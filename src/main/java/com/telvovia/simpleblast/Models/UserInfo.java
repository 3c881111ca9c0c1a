/*
 * Carries the details a user enters for an account: name, email, password, phone, timezone and how
 * they heard about the app. It is filled once through the constructor and only read back through
 * getters.
 */
package com.telvovia.simpleblast.Models;

/**
 * User information
 */
public class UserInfo {

    private String firstName;

    private String lastname;

    private String email;

    private String password;

    private String phone;

    private String timezone;

    private String hearAboutUs;

    /**
     * Stores the arguments in the given order with no checks, so null or empty values pass through
     * unchanged to anything that reads the getters.
     */
    public UserInfo(String firstName, String lastname, String email, String password, String phone, String timezone, String hearAboutUs) {
        this.firstName = firstName;
        this.lastname = lastname;
        this.email = email;
        this.password = password;
        this.phone = phone;
        this.timezone = timezone;
        this.hearAboutUs = hearAboutUs;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getHearAboutUs() { return hearAboutUs; }
}
