/*
 * Holds a single shared user record that parse fills from a JSON string, with getters reading it
 * back. getInstance creates the instance lazily on first use, and parse always writes into that
 * same object rather than building a new one, so every caller sees the last parsed values. Outside
 * this package only accesstoken and the login flag can be set directly.
 */
package com.lanveria.muti.plugins;

import android.text.TextUtils;

import org.json.JSONObject;

public class PassUser {

    private long bid;
    private String phone;
    private String email;
    private String country;
    private String province;
    private String city;
    private String type;
    private String avatar;
    private int gender;
    private int code;
    private String sig;
    private boolean isLogined;
    private String accesstoken;

    /**
     * The single shared instance, null until getInstance or parse first runs.
     */
    private static PassUser mPassUser;

    private PassUser() {

    }

    public static PassUser getInstance() {
        if (mPassUser == null) {
            mPassUser = new PassUser();
        }
        return mPassUser;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    @Override
    public String toString() {
        return "PassUser{" +
                "bid=" + bid +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", type='" + type + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender=" + gender +
                ", code=" + code +
                ", sig='" + sig + '\'' +
                ", isLogined=" + isLogined +
                ", accesstoken='" + accesstoken + '\'' +
                '}';
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public long getBid() {
        return bid;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getCode() {
        return code;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public String getSig() {
        return sig;
    }

    /**
     * These setters are package-private, so only classes in this package can change bid, phone,
     * email and type outside parse.
     */
    void setBid(long bid) {
        this.bid = bid;
    }

    void setPhone(String phone) {
        this.phone = phone;
    }

    void setEmail(String email) {
        this.email = email;
    }

    void setType(String type) {
        this.type = type;
    }

    /**
     * Public, unlike most other setters, so code outside the package can clear or set the login
     * flag without a new parse.
     */
    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    /**
     * Returns the shared instance, not a copy, so holding the result and parsing again later
     * changes what the holder sees.
     */
    public static PassUser parse(String content) {
        PassUser passUser = PassUser.getInstance();
        // For null or empty content only the flag is cleared; bid, phone and the other fields keep
        // whatever an earlier parse stored.
        if (TextUtils.isEmpty(content)) {
            passUser.isLogined = false;
            return passUser;
        }

        try {
            // Malformed text such as "abc" throws here, before any field is written, so the catch
            // below only clears the flag and leaves the old values.
            JSONObject obj = new JSONObject(content);
            // The opt getters never throw for a missing key: numbers fall back to 0 and strings to
            // "".
            passUser.bid = obj.optLong("bid");
            passUser.phone = obj.optString("phone");
            passUser.email = obj.optString("email");
            passUser.gender = obj.optInt("gender");
            passUser.country = obj.optString("country");
            passUser.province = obj.optString("province");
            passUser.city = obj.optString("city");
            passUser.type = obj.optString("type");
            passUser.avatar = obj.optString("avatar");
            passUser.code = obj.optInt("code");
            passUser.sig = obj.optString("sig");
            passUser.accesstoken = obj.optString("accesstoken");
            // Any JSON object counts as a login, even "{}", which gives bid 0, empty strings and
            // isLogined true.
            passUser.isLogined = true;

        } catch (Exception e) {
            e.printStackTrace();
            passUser.isLogined = false;
        }

        return passUser;

    }

}
