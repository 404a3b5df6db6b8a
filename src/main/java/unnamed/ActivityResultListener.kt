package unnamed

import android.content.Intent

interface ActivityResultListener {

    /**
     * Notifies an activity result.
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        intent data
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

}
