/*
 * Immutable holder that passes a single PushInfo from the poster to each subscriber.
 */
package com.ixnedex.eventbus;

import com.ixnedex.model.PushInfo;

/**
 * Carries received push information
 */
public class ReceivePushEvent {
    public final PushInfo pushInfo;
    public ReceivePushEvent(PushInfo _info)
    {
        pushInfo = _info;
    }

}
