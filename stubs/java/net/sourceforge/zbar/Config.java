// Stand-in for ZBar's scanner settings (ZBar is not served): the setting codes its callers pass.
package net.sourceforge.zbar;

public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
