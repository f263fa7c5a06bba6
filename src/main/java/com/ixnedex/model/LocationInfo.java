/*
 * Gson-mapped, serializable model holding the AddressComponent list read from JSON key "results".
 */
package com.ixnedex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationInfo implements Serializable {
    /**
     * Gson leaves this null when the JSON lacks "results".
     */
    @SerializedName("results")
    public ArrayList<AddressComponent> results;

}
