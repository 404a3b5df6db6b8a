/*
 * Lets an implementer report whether it can still scroll up.
 */
package unnamed

interface Scrollable {

    fun canScrollUp(): Boolean
}
