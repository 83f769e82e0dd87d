/*
 * Holds app-wide constants: the default server address, a settings password string, default map
 * latitude and longitude, and numeric command codes. A lazily created singleton is also exposed,
 * though the class has no instance fields.
 */
package com.briravan;

public class GlobalParams {

    public static final String HOST_DEFAULT = "https://tracking-server.example";

    public static final String PASS_SETTINGS    =   "<SETTINGS_PASSWORD>";

    /**
     * Default map position, in degrees.
     */
    public static final double LAT_DEFAULT      = -34.397;
    public static final double LNG_DEFAULT      = 150.644;

    /**
     * Command codes are not contiguous, so refer to them by these constants and not by arithmetic
     * on their values.
     */
    public static final int CMD_OVERSPEEDALARM  =   0;
    public static final int CMD_TRACKONE        =   1;
    public static final int CMD_OIL_OFF         =   2;
    public static final int CMD_OIL_ON          =   3;
    public static final int CMD_SETBACKMOD      =   4;
    public static final int CMD_POWER_OFF       =   56;
    public static final int CMD_POWER_ON        =   57;
    public static final int CMD_SENDMESSAGE     =   59;

    private static GlobalParams instance        =   null;

    public static GlobalParams getInstance() {
        if (instance == null) {
            instance = new GlobalParams();
        }
        return instance;
    }

    private GlobalParams() {
        // Exists only to defeat instantiation.
    }
}
