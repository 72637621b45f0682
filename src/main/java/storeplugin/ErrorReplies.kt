package storeplugin

import java.util.concurrent.ExecutionException
import pigeon.VoidReply

object ErrorReplies {
    /** Sends an error to Dart, unwrapped from Tasks.await's ExecutionException. */
    fun send(reply: VoidReply, exception: Exception) {
        reply.error((exception as? ExecutionException)?.cause ?: exception)
    }
}
