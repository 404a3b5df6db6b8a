/*
 * Abstract base whose subclasses supply a duration in milliseconds.
 */
package unnamed

abstract class DurationSource
{
    abstract val durationMillis: Long
}
