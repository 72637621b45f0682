package executors

import java.util.concurrent.Executor

/** Runs what it is given one at a time, in order, on the delegate. */
class SequentialExecutor(private val delegate: Executor) : Executor {
    private val queue = ArrayDeque<Runnable>()
    private var running = false

    override fun execute(command: Runnable) {
        synchronized(queue) {
            queue.addLast(command)
            if (running) return
            running = true
        }
        delegate.execute(::drain)
    }

    private fun drain() {
        while (true) {
            val next = synchronized(queue) { queue.removeFirstOrNull().also { if (it == null) running = false } } ?: return
            next.run()
        }
    }
}
