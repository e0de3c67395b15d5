package com.dalvevo.android.internal.model;

import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * App settings from the server, mapped by Gson from setting_NN keys. Missing booleans read as
 * false and missing strings as null.
 */
public class ESDKConfig implements Serializable {

    @SerializedName("setting_09")
    private String icon;                        // icon path, relative to the resource url

    @SerializedName("setting_10")
    private String logo;                        // logo path, relative to the resource url

    @SerializedName("setting_11")
    private String version;                     // latest app version

    @SerializedName("setting_01")
    private boolean formalAuthEnable;           // enable login by formal account (username/ password)

    @SerializedName("setting_02")
    private boolean facebookAuthEnable;         // enable login by Facebook

    @SerializedName("setting_03")
    private boolean googleAuthEnable;           // enable login by Google

    @SerializedName("setting_07")
    private boolean forceUpdated;               // app is force update

    @SerializedName("setting_14")
    private String forceUpdateUrl;              // target url if forcing update

    @SerializedName("setting_13")
    private String storeUrl;                    // store url if having new update

    @SerializedName("setting_04")
    private boolean quickPlayEnable;            // enable quick play

    @SerializedName("setting_05")
    private boolean setting05;

    @SerializedName("setting_06")
    private boolean setting06;

    @SerializedName("setting_24")
    private String hotline;                     // hotline

    @SerializedName("setting_12")
    private String name;                        // app name

    @SerializedName("setting_15")
    private List<ESDKImage> promoteImages;

    @SerializedName("setting_16")
    private String mopubAdUnitId;

    @SerializedName("setting_17")
    private String facebookAppId;

    @SerializedName("setting_19")
    private String supportUrl;

    @SerializedName("setting_20")
    private String setting20;

    @SerializedName("setting_21")
    private String setting21;

    @SerializedName("setting_22")
    private boolean setting22;

    @SerializedName("setting_23")
    private String setting23;

    /**
     * Prefixes the resource url. A null icon gives the url followed by "null", never null.
     */
    public String getIcon() {
        return NetworkEndPoint.getRESOURCE_URL() + this.icon;
    }

    public String getLogo() {
        return NetworkEndPoint.getRESOURCE_URL() + this.logo;
    }

    public String getVersion() {
        return version;
    }

    public boolean isFormalAuthEnable() {
        return formalAuthEnable;
    }

    public boolean isFacebookAuthEnable() {
        return facebookAuthEnable;
    }

    public boolean isGoogleAuthEnable() {
        return googleAuthEnable;
    }

    public boolean isForceUpdated() {
        return forceUpdated;
    }

    public String getForceUpdateUrl() {
        return forceUpdateUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public boolean isQuickPlayEnable() {
        return quickPlayEnable;
    }

    public boolean isSetting05() {
        return setting05;
    }

    public boolean isSetting06() {
        return setting06;
    }

    public String getHotline() {
        return hotline;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns copies of the images with the resource url prefixed, so the config keeps its relative
     * paths however often it is called or serialized. Null is returned when no images were sent.
     */
    public List<ESDKImage> getPromoteImages() {
        if (promoteImages == null) return null;
        Gson gson = new Gson();
        List<ESDKImage> images = new ArrayList<>();
        for (ESDKImage image : promoteImages) {
            ESDKImage copy = gson.fromJson(gson.toJson(image), ESDKImage.class);
            copy.setImage(NetworkEndPoint.getRESOURCE_URL() + image.getImage());
            images.add(copy);
        }
        return images;
    }

    public String getSetting23() {
        return setting23;
    }

    public boolean isSetting22() {
        return setting22;
    }

    public String getMopubAdUnitId() {
        return mopubAdUnitId;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    /**
     * Full Gson JSON of this object; CoreKit stores this string as the app config.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
