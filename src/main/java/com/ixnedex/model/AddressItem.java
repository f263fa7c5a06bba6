package com.ixnedex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of a geocoding result's address_components, e.g. types ["country", "political"] with
 * short_name "US" and long_name "United States".
 */
public class AddressItem implements Serializable
{
    @SerializedName("types")
    public ArrayList<String> types;
    @SerializedName("short_name")
    public String shortName;
    @SerializedName("long_name")
    public String longName;
}
