// Stand-in for the what3words on-device SDK's W3wEngines (not served: proprietary engine and word data)
package com.what3words.javasdk;

import android.content.Context;

import java.io.FileNotFoundException;

public final class W3wEngines {
    private W3wEngines() {
    }

    /** The engine's data files are not on the device, so no engine can be made. */
    public static IEngine newDeviceEngine(Context context) throws FileNotFoundException {
        throw new FileNotFoundException("what3words engine data not available");
    }
}
