// Stand-in for the Sinch voice-calling SDK: the type of a push-notification target, never produced here (stubs/).
package com.sinch.android.rtc;

/**
 * No push notifications are ever requested.
 */
public interface PushPair {
}
