/*
 * Binds c_2 to the name "device", the number 1 and the DEVICE kind.
 */
package com.bravaria.missedcall.prefs;

import android.content.Context;

import g.a.a.c_2;
import g.a.a.d.i;

public class DeviceStore extends c_2 {

    public DeviceStore(Context context) {
        super(context, "device", 1, i.a_2.DEVICE);
    }
}
