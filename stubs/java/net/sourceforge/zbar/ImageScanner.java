// Stand-in for ZBar's scanner (ZBar and its native library are not served): it finds no symbol, so callers fall back to their other decoder.
package net.sourceforge.zbar;

import java.util.HashMap;
import java.util.Map;

public class ImageScanner {
    private final Map<String, Integer> config = new HashMap<>();
    private final SymbolSet results = new SymbolSet();

    public void setConfig(int symbol, int setting, int value) {
        config.put(symbol + ":" + setting, value);
    }

    /** Returns the number of symbols found. */
    public int scanImage(Image image) {
        // This never decodes, unlike ZBar: results stay empty, so this always returns 0.
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
