/*
 * Builds the concrete CanbusManager as a CanbusImpl bound to the given context and looper.
 */
package com.meltelin.canbus;

import android.content.Context;
import android.os.Looper;

public class CanbusFactory {

    public static CanbusManager makeCanbusManager(Context context, Looper looper) {
		return new CanbusImpl(context,looper);
	}
}
