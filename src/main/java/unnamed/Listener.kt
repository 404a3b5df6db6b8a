/*
 * Callbacks for show, hide, close, reset, save and pending-login events.
 */
package unnamed

interface Listener {
    fun onShow()
    fun onHide()
    fun onClose()
    fun onReset()
    fun onSave()
    fun onPendingLogin()
}
