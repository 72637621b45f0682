package helpers

import android.util.Log
import user.TokenResult

object Helpers {
    fun parseTokenResult(result: TokenResult?): Map<String, Any?> =
        mapOf("token" to result!!.token, "claims" to result.claims)

    /** Level 2 logs a warning, any other a debug line. */
    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        val message = String.format(format, *args)
        if (level == 2) Log.w(tag, message) else Log.d(tag, message)
    }
}
