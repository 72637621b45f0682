/*
 * Throws IllegalStateException with the message when the condition is false.
 */
package base

object Checks {
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
