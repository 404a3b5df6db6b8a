// Stand-in for the scanner library's display helpers (the library is not served): the screen's orientation.
package me.dm7.barcodescanner.core;

import android.content.Context;

public class DisplayUtils {
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
