// Stand-in for the symbols of one ZBar scan (ZBar is not served).
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
