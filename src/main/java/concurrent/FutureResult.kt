package concurrent

import java.util.concurrent.CompletableFuture

/** A future that completes later. */
open class FutureResult : CompletableFuture<Any?>()
