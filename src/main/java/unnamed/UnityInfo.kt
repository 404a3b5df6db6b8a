/*
 * Reports whether the stored version string starts with "Unity."; it is writable only inside this
 * object.
 */
package unnamed

object UnityInfo {

    @JvmStatic
    val isUnity: Boolean
        get() = unityVersion?.startsWith("Unity.") == true

    @Volatile
    @JvmStatic
    var unityVersion: String? = null
        private set

}
