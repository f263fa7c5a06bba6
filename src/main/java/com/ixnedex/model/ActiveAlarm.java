package com.ixnedex.model;

/**
 * Request code of an alarm and whether it has already fired.
 */
public class ActiveAlarm {
    public int requestCode = 0;
    public boolean hasFired = false;

    public ActiveAlarm(int _requestCode, boolean _hasFired)
    {
        requestCode = _requestCode;
        hasFired = _hasFired;
    }
}
