/*
 * Declares a single source of a flag that may be true, false or null.
 */
package unnamed

interface FlagSource{
    fun getFlag(): Boolean?
}
