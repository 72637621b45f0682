package pigeon

/** An error sent to Dart. */
class AuthError(val code: String, message: String?, val details: Any?) : RuntimeException(message)

class AuthAppArgs(val appName: String)

/** The reply of a token request, handed in by the channel's caller. */
interface TokenResultReply {
    fun success(result: Map<String, Any?>)

    fun error(error: AuthError)
}

/** The reply of a call without a result, handed in by the channel's caller. */
interface VoidReply {
    fun success(result: Void?)

    fun error(error: Throwable)
}
