package com.ixnedex.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Notifications for alarm users
 */
@ParseClassName("Notifications")
public class PFNotification extends ParseObject
{

}
