package audio

import java.util.concurrent.Executor
import local.MultiCallback
import encoder.ObserverRegistry
import surfaces.StateCallback

/** state: CONFIGURED 1, STARTED 2, RELEASED 3. */
class AudioSource {
    var state = 1
    var callbackExecutor: Executor? = null
    var callback: MultiCallback? = null
}

class AudioStream {
    val registry = ObserverRegistry()
}

/** Runnable 8: gives the value to the callback. */
class IndexedRunnable(val index: Int, private val callback: StateCallback, private val value: Any?) : Runnable {
    override fun run() = callback.onNewData(value)
}
