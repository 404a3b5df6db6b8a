/*
 * Holds the conditions a task needs before it runs: network type, charging, idle, battery and
 * storage state, plus content URI triggers and their delays. Equality and hashing are value based
 * over every field, so two instances built with the same values compare equal and can share Set or
 * Map entries. A copy constructor duplicates an existing instance field by field, and DEFAULT
 * provides one instance with every default.
 */
package unnamed

import android.net.Uri
import kotlin.jvm.JvmField

class TaskConstraints(
        val requiredNetworkType: NetworkType = NetworkType.NOT_REQUIRED,
        val requiresCharging: Boolean = false,
        val requiresDeviceIdle: Boolean = false,
        val requiresBatteryNotLow: Boolean = false,
        val requiresStorageNotLow: Boolean = false,
        val contentTriggerUpdateDelayMillis: Long = NO_DELAY,
        val contentTriggerMaxDelayMillis: Long = NO_DELAY,
        val contentUriTriggers: Set<ContentUriTrigger> = emptySet()
) {
    /**
     * Two triggers are equal when both the URI and the descendants flag match, so a Set keeps one
     * entry for each such pair.
     */
    class ContentUriTrigger(val uri: Uri, val isTriggeredForDescendants: Boolean) {

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            val b = other as ContentUriTrigger
            return if (uri != b.uri) {
                false
            } else isTriggeredForDescendants == b.isTriggeredForDescendants
        }

        override fun hashCode(): Int {
            // Folds the two fields with the usual multiplier 31; the Boolean hash is one of two
            // fixed JVM values, so the same URI with different flags hashes differently.
            return 31 * uri.hashCode() + isTriggeredForDescendants.hashCode()
        }
    }

    // Copy constructor.
    constructor(other: TaskConstraints) : this(
            requiredNetworkType = other.requiredNetworkType,
            requiresCharging = other.requiresCharging,
            requiresDeviceIdle = other.requiresDeviceIdle,
            requiresBatteryNotLow = other.requiresBatteryNotLow,
            requiresStorageNotLow = other.requiresStorageNotLow,
            contentTriggerUpdateDelayMillis = other.contentTriggerUpdateDelayMillis,
            contentTriggerMaxDelayMillis = other.contentTriggerMaxDelayMillis,
            contentUriTriggers = other.contentUriTriggers)


    fun hasContentUriTriggers(): Boolean {
        // True when at least one trigger is set; the default empty set gives false.
        return contentUriTriggers.isNotEmpty()
    }

    /**
     * Compares every constructor field. The trigger sets are compared as Sets through
     * ContentUriTrigger.equals, so their order does not matter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other == null || TaskConstraints::class.java != other.javaClass) {
            false
        } else {
            val co = other as TaskConstraints
            if (requiresCharging != co.requiresCharging) {
                return false
            }
            if (requiresDeviceIdle != co.requiresDeviceIdle) {
                return false
            }
            if (requiresBatteryNotLow != co.requiresBatteryNotLow) {
                return false
            }
            if (requiresStorageNotLow != co.requiresStorageNotLow) {
                return false
            }
            if (contentTriggerUpdateDelayMillis != co.contentTriggerUpdateDelayMillis) {
                return false
            }
            if (contentTriggerMaxDelayMillis != co.contentTriggerMaxDelayMillis) {
                return false
            }
            return if (requiredNetworkType != co.requiredNetworkType) {
                false
            } else contentUriTriggers == co.contentUriTriggers
        }
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, so equal instances always have equal hashes.
        var result = requiredNetworkType.hashCode()
        // Booleans add 1 or 0 before the next multiplication by 31.
        result = 31 * result + if (requiresCharging) 1 else 0
        result = 31 * result + if (requiresDeviceIdle) 1 else 0
        result = 31 * result + if (requiresBatteryNotLow) 1 else 0
        result = 31 * result + if (requiresStorageNotLow) 1 else 0
        // Each long is folded by XORing its high half into its low half. For NO_DELAY, -1L XOR
        // (-1L ushr 32) is 0xFFFFFFFF00000000, whose low 32 bits give 0.
        result = 31 * result + (contentTriggerUpdateDelayMillis xor (contentTriggerUpdateDelayMillis ushr 32)).toInt()
        result = 31 * result + (
                contentTriggerMaxDelayMillis xor (contentTriggerMaxDelayMillis ushr 32)).toInt()
        return 31 * result + contentUriTriggers.hashCode()
    }

    companion object {
        /**
         * Default for both content-trigger delays, used as a marker that no delay was given.
         */
        const val NO_DELAY = -1L
        /**
         * JvmField exposes DEFAULT to Java as a plain static field instead of through a companion
         * getter.
         */
        @JvmField
        val DEFAULT = TaskConstraints()
    }
}
