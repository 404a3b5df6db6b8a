/*
 * Callback for reporting that an integer position was selected.
 */
package unnamed

interface PositionListener {
    fun onPositionSelected(position:Int);
}
