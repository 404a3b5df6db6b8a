// Stand-in for the state base and owner types that BaseDialogState joins (their library is not on the class path); they carry no members.
package unnamed

abstract class BaseState

interface StateOwner
