/*
 * Declares single-method interfaces for lifecycle observers and data callbacks.
 */
package surfaces

import androidx.lifecycle.Observer

fun interface StateObserver : Observer<Any?>

fun interface StateCallback {
    fun onNewData(value: Any?)
}
