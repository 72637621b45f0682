package futureadapter

import concurrent.FutureResult

fun interface Resolver {
    fun attachCompleter(completer: FutureResult)
}

object FutureAdapter {
    /** A new future handed to the resolver to complete; an exception from it fails the future. */
    fun getFuture(resolver: Resolver): FutureResult {
        val future = FutureResult()
        try {
            resolver.attachCompleter(future)
        } catch (exception: Exception) {
            future.completeExceptionally(exception)
        }
        return future
    }
}
