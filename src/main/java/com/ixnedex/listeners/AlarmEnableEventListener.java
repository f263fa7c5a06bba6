/*
 * Single no-argument callback; implementers get no data about which alarm changed.
 */
package com.ixnedex.listeners;

public interface AlarmEnableEventListener
{
    void alarmStateChangedEvent();
}
