/*
 * Combines the outputs of several work requests into one input. Inputs with a null or empty "data"
 * string are skipped entirely, other keys included. For each kept input, the positions are parsed
 * from JSON only to log their timestamps, and then all its keys are copied into one map.
 */
package it.fenvivo.generic.workers.tripassistant.tracker

import android.util.Log
import androidx.work.Data
import unnamed.DateFormatter
import unnamed.JsonUtils
import unnamed.LocationSample
import androidx.work.InputMerger
import com.google.gson.reflect.TypeToken

class MyInputMerger : InputMerger() {
    companion object {
        private val TAG:String = MyInputMerger::class.java.simpleName
    }

    override fun merge(inputs: MutableList<Data>): Data {
        val builder = Data.Builder()
        val map = HashMap<String, Any>()

        inputs.forEach { data ->
            val rawData = data.getString("data")
            if(!rawData.isNullOrEmpty()){
                val locations = JsonUtils.fromJson(rawData, PositionListType().type) as ArrayList<LocationSample>
                locations.forEach { location ->
                    Log.i(TAG, "Merging position at ${DateFormatter.formatTimestamp(location.timestamp)}")
                }
                // putAll overwrites, so for a key present in several inputs the last one in list
                // order wins. For example, two inputs that both carry "data" leave only the second
                // one's list.
                map.putAll(data.keyValueMap)
            }
        }
        builder.putAll(map)

        return builder.build()
    }

    class PositionListType : TypeToken<ArrayList<LocationSample>>()
}
