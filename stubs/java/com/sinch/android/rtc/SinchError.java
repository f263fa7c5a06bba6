// Stand-in for the Sinch voice-calling SDK: the error type of a failed client, never raised here (stubs/).
package com.sinch.android.rtc;

/**
 * A client here never fails.
 */
public interface SinchError {
}
