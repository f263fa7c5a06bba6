// Stand-in for the Sinch voice-calling SDK: the type of a registration-credentials request, never made here (stubs/).
package com.sinch.android.rtc;

/**
 * No credentials are ever asked for.
 */
public interface ClientRegistration {
}
