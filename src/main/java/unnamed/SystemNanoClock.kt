package unnamed

object SystemNanoClock : DurationSource() {
    /**
     * System.nanoTime has no fixed origin, so only differences between readings mean anything.
     */
    override fun nanoTime(): Long = System.nanoTime()
}
