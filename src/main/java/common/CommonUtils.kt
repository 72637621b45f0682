package common

import android.util.Log
import java.util.concurrent.ExecutionException
import pigeon.AuthError

object CommonUtils {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun warn(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    fun noCurrentUserError() = AuthError("NO_CURRENT_USER", "No user currently signed in.", null)

    /** The error sent to Dart for an exception, looking through Tasks.await's ExecutionException. */
    fun parseException(exception: Exception): AuthError {
        val cause = (exception as? ExecutionException)?.cause ?: exception
        return cause as? AuthError ?: AuthError("UNKNOWN", cause.message, null)
    }

    /** Merge fields as lists of path segments become dotted field paths. */
    fun toFieldPaths(mergeFields: List<List<String>>) = mergeFields.map { it.joinToString(".") }
}
