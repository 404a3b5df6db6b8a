/*
 * Wraps a nullable symbol and prints it inside angle brackets, so a null symbol prints as <null>.
 */
package unnamed

class BracketedSymbol(@JvmField val symbol: String?) {
    override fun toString(): String {
        return "<$symbol>"
    }
}
