/*
 * Gson-mapped account record filled from JSON, with a few setters for contact details, key and
 * authorization. toString() serializes every field with Gson, including the password.
 * exportString() writes a fresh map that holds only the authorization.
 */
package com.dalvevo.android.internal.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ESDKUser implements Serializable {

    /**
     * Has no getter and no SerializedName, so Gson writes it under "timeUpdate" in toString().
     */
    private long timeUpdate;

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    // The only field written by exportString()
    @SerializedName("authorization")
    private String authorization;

    @SerializedName("email")
    private String email;

    @SerializedName("phone_number")
    private String phone;

    /**
     * Stays 0 when the JSON has no login_count.
     */
    @SerializedName("login_count")
    private int loginCount;

    @SerializedName("player_id")
    private String playerId;

    public ESDKUser() {

    }

    public int getLoginCount() {
        return loginCount;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getUsername() {
        return username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public String getAuthorization() {
        return authorization;
    }

    /**
     * Writes the password field, so getPassword() returns this key afterwards.
     */
    public void setKey(String key) {
        this.password = key;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getEmail() {
        return email;
    }

    public void setTimeUpdate(long timeUpdate) {
        this.timeUpdate = timeUpdate;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * With Gson's default settings a null authorization is dropped, which gives "{}".
     */
    public String exportString() {
        Map<String, Object> map = new HashMap<>();
        map.put("authorization", authorization);
        Gson gson = new Gson();
        return gson.toJson(map);
    }

}
