// Stand-in for a symbol ZBar found (ZBar is not served): its type and data.
package net.sourceforge.zbar;

public class Symbol {
    private final int type;
    private final byte[] data;

    public Symbol(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getDataBytes() {
        return data;
    }
}
