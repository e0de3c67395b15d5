package com.dalvevo.android.internal.model;

import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson-mapped in-app item from payment/inapp; the id is the store's product id.
 */
public class ESDKPayment implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("price")
    private String price;                       // a number as text, e.g. "20000"

    @SerializedName("currency")
    private String currency;

    @SerializedName("icon")
    private String icon;                        // icon path, relative to the resource url

    /**
     * Gson reads a JSON array of items with this type; the anonymous subclass keeps the List
     * element type at runtime.
     */
    public static Type getType() {
        return new TypeToken<List<ESDKPayment>>() {
        }.getType();
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIcon() {
        // Joined on every read, e.g. the resource url plus "img/a.png"; a null icon gives the url
        // followed by "null".
        return NetworkEndPoint.getRESOURCE_URL() + this.icon;
    }
}
