package states

object StateNames {
    private val names = listOf("null", "NOT_INITIALIZED", "INITIALIZING", "PENDING_RELEASE", "READY", "RELEASED")

    /** The name of a VideoEncoderSession state. */
    fun describe(state: Int) = names[state]
}
