package android.support.v4.media.session

import java.util.concurrent.ExecutionException
import pigeon.VoidReply

@Suppress("ClassName")
object a_2 {
    /** Sends an error to Dart, unwrapped from Tasks.await's ExecutionException. */
    fun q(reply: VoidReply, exception: Exception) {
        reply.error((exception as? ExecutionException)?.cause ?: exception)
    }
}
