package encoder

/** The encoder's callback, handed in by its user. */
interface EncoderEvents {
    fun onEncodeStart()

    fun onEncodeError(error: EncodeError)
}

class EncodeError(message: String?, cause: Throwable?) : Exception(message, cause)

/** Callback 1: reports the start of encoding. */
class CallbackRunnable(private val callback: EncoderEvents, val index: Int) : Runnable {
    override fun run() = callback.onEncodeStart()
}
