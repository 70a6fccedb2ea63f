/*
 * Plain holder for one contact's name, mobile number, email and address. The two-argument
 * constructor leaves Email and Address null.
 */
package com.evmerel.bbk_appbrower.utils;

public class PhoneBookEntity {

    public String displayName;
    public String mobileNo;
    public String Email;
    public String Address;

    public PhoneBookEntity(String displayName, String mobileNo) {
        this.displayName = displayName;
        this.mobileNo = mobileNo;
    }

    public PhoneBookEntity(String displayName, String mobileNo, String email, String address) {
        this.displayName = displayName;
        this.mobileNo = mobileNo;
        Email = email;
        Address = address;
    }
}
