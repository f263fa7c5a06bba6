/*
 * Plain mutable chat message record with a string type, separate content fields for text, audio,
 * picture and video, and four ITEM_ constants naming those kinds.
 */
package com.ixnedex.model;

public class FBMessageItem {
    public static final String ITEM_TEXT = "text";
    public static final String ITEM_AUDIO = "audio";
    public static final String ITEM_PICTURE = "picture";
    public static final String ITEM_VIDEO = "video";
    public String type;
    public String text;
    public String audio;
    public String picture;
    public String video;
    public String thumbnail;
    public String name;
    public String avatarUrl;
    public String date;
    public int duration;
    public String senderUserId;
    public String status;
    public String key;
}
