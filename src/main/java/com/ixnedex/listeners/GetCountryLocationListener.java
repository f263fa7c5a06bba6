package com.ixnedex.listeners;

/**
 * Used to know whether retrieving the location data is completed
 */
public interface GetCountryLocationListener {
    void completed();

}
