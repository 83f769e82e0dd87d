// Stand-in for Fabric's crash-reporting service, which is not served here: with() starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
