package com.dalvevo.android.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped promo image. image holds a relative path; ESDKConfig.getPromoteImages() returns
 * copies with it prefixed.
 */
public class ESDKImage implements Serializable{

    @SerializedName("title")
    private String title;
    @SerializedName("click_url")
    private String clickUrl;
    @SerializedName("image")
    private String image;

    public String getTitle() {
        return title;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImage() {
        return image;
    }

    /**
     * The only setter, used to put the full url in a copy.
     */
    public void setImage(String image){
        this.image = image;
    }
}
