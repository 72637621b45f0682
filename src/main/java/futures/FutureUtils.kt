package futures

import concurrent.FutureResult
import java.util.concurrent.Executor

/** A future that has already failed. */
class FailedFuture(cause: Throwable, val index: Int) : FutureResult() {
    init {
        completeExceptionally(cause)
    }
}

interface FutureCallback {
    fun onSuccess(value: Any?)

    fun onFailure(cause: Throwable)
}

object FutureUtils {
    fun addCallback(future: FutureResult?, callback: FutureCallback, executor: Executor) {
        future!!.whenComplete { value, cause ->
            executor.execute { if (cause == null) callback.onSuccess(value) else callback.onFailure(cause) }
        }
    }

    /** A future with the same outcome, whose cancelling leaves the given one running. */
    fun nonCancellationPropagating(future: FutureResult): FutureResult {
        val result = FutureResult()
        future.whenComplete { value, cause -> if (cause == null) result.complete(value) else result.completeExceptionally(cause) }
        return result
    }
}
