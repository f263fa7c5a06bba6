// Stand-in for the Sinch voice-calling SDK: the listener of a client's life cycle (stubs/).
package com.sinch.android.rtc;

/**
 * Called on the main thread. Only onClientStarted and onClientStopped are ever called here.
 */
public interface SinchClientListener {

    void onClientStarted(SinchClient client);

    void onClientStopped(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);

    void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration clientRegistration);

    void onLogMessage(int level, String area, String message);
}
