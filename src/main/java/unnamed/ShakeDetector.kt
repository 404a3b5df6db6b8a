/*
 * Turns sensor events into shake callbacks: onSensorChanged converts the three axis values to g
 * units and calls the listener when their combined magnitude exceeds SHAKE_THRESHOLD_GRAVITY.
 * Every entry point returns at once when CrashShield.hasCrashed(this) is true, and otherwise
 * reports any Throwable to CrashShield instead of letting it propagate.
 */
package unnamed

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class ShakeDetector : SensorEventListener {

    interface OnShakeListener {
        fun onShake()
    }

    private var listener: OnShakeListener? = null
    fun setListener(listener: OnShakeListener?) {
        if (CrashShield.hasCrashed(this)) return
        try {
            this.listener = listener
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (CrashShield.hasCrashed(this)) return
        try {
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (CrashShield.hasCrashed(this)) return
        try {
            // With no listener set, events are dropped.
            val listener = listener ?: return
            var x = event.values[0]
            var y = event.values[1]
            var z = event.values[2]
            // Dividing by standard gravity, 9.80665, gives g units. For values 20, 15 and 9.8 the
            // magnitude is about sqrt(4.16 + 2.34 + 1.00) ≈ 2.74, which is above 2.3, so onShake
            // fires.
            val gX = (x / 9.80665f).toDouble()
            val gY = (y / 9.80665f).toDouble()
            val gZ = (z / 9.80665f).toDouble()

            // gForce will be close to 1 when there is no movement.
            val gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ)
            // Nothing spaces the calls out: every event above the threshold calls onShake again.
            if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                listener.onShake()
            }
        } catch (e: Throwable) {
            CrashShield.reportCrash(e, this)
        }
    }

    companion object {
        // The gForce that is necessary to register as shake.
        // Must be greater than 1G (one earth gravity unit).
        private const val SHAKE_THRESHOLD_GRAVITY = 2.3
    }
}
