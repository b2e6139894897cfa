package com.galbelix.account.model;

/**
 * The data of a login answer (POST /api/oauth/login, by WeChat token or by phone code), as Gson reads
 * it: the user's profile, the session token (kept as the business_token cookie) and whether the
 * account was just created.
 */
public class LoginInfo {
    private String icon;
    private String userId;
    private String nickName;
    private int userVerified;
    private String business_token;
    private String business_type;
    private String verifiedContent;
    private int gender;
    private String province;
    private String city;
    private boolean isNewUser;
    private String phone;
    private int userStatus;

    public String getIcon() {
        return icon;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserVerified() {
        return userVerified;
    }

    public String getBusiness_token() {
        return business_token;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public String getVerifiedContent() {
        return verifiedContent;
    }

    public int getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public String getPhone() {
        return phone;
    }

    public int getUserStatus() {
        return userStatus;
    }
}
