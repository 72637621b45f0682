// Stand-in for androidx.lifecycle's LiveData: a value and the observers that follow it.
package androidx.lifecycle

import surfaces.StateObserver

class A_2 {
    private val observers = LinkedHashSet<StateObserver>()
    private var isSet = false

    var value: Any? = null
        set(value) {
            field = value
            isSet = true
            observers.toList().forEach { it.onChanged(value) }
        }

    /** Observes forever: the observer gets the current value at once, if one is set. */
    fun f(observer: StateObserver?) {
        observers.add(observer!!)
        if (isSet) observer.onChanged(value)
    }

    fun j(observer: StateObserver) {
        observers.remove(observer)
    }
}
