// Stand-in for the coroutines library's handler list of a job that has not completed (kotlinx.coroutines is not on the class path).
package unnamed

open class ItemList
