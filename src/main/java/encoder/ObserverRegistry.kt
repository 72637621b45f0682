package encoder

import java.util.concurrent.Executor

/** Observers with their executors, and the state that they observe. */
class ObserverRegistry(var currentState: Any? = null) {
    val observers: MutableMap<Any?, Executor?> = LinkedHashMap()

    fun register(observer: Any?, executor: Executor?) {
        observers[observer] = executor
    }
}
