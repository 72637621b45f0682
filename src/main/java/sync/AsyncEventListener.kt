package sync

import app.dispatch.DispatchRunnable
import java.util.concurrent.Executor
import store.StoreException

/** Delivers events to a listener on its executor, unless muted. */
class AsyncEventListener(private val executor: Executor, val listener: Listener) {
    @Volatile
    var muted = false

    fun onEvent(value: Any?, error: StoreException?) {
        executor.execute(DispatchRunnable(this, value, error, 5))
    }

    fun interface Listener {
        fun onEvent(value: Any?, error: StoreException?)
    }
}
