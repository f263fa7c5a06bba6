/*
 * Event carrying an integer type code in a public, non-final field.
 */
package com.ixnedex.eventbus;

public class SinchCallStartEvent {
    public int type;
    public SinchCallStartEvent(int _type)
    {
        type = _type;
    }
}
