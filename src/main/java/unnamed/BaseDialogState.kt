/*
 * Abstract state type that extends BaseState and implements StateOwner, adding no members.
 */
package unnamed

abstract class BaseDialogState : BaseState(), StateOwner{
}
