/*
 * Gson-mapped holder for one result's address_components JSON array, read into AddressItem
 * objects.
 */
package com.ixnedex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressComponent implements Serializable
{
    @SerializedName("address_components")
    public ArrayList<AddressItem> items;
}
