package app.dispatch

import java.util.concurrent.Executor
import java.util.concurrent.Executors

val direct = Executor { it.run() }

/** Tasks.await refuses Robolectric's main thread, so awaiting kinds run here. */
fun offMain(job: Runnable) {
    Executors.newSingleThreadExecutor().submit(job).get()
}
