/*
 * Tracks one encoder session's state, futures, completers and encoder; SessionResolver and
 * ConfigureResolver fill the completers and encoder, and the sequential executor it is given
 * serves as its callback executor.
 */
package session

import base.SurfaceRequestInfo
import concurrent.FutureResult
import encoder.MediaEncoder
import java.util.concurrent.Executor
import recorder.MediaSettings
import surfaces.SurfaceSpec

/** One encoder for one surface request; state is a StateNames value. */
class VideoEncoderSession(
    val encoderFactory: (MediaSettings, SurfaceSpec?) -> MediaEncoder,
    sequentialExecutor: Executor,
    val executor: Executor,
) {
    var state = 1
    var surfaceRequest: SurfaceRequestInfo? = null
    var readyFuture: FutureResult? = null
    var releaseFuture: FutureResult? = null
    val callbackExecutor = sequentialExecutor
    var encoder: MediaEncoder? = null
    var readyCompleter: FutureResult? = null
    var releaseCompleter: FutureResult? = null

    fun release() {
        // State 5 is RELEASED in StateNames; any encoder is released, and the release completer
        // gets null only if one was attached.
        state = 5
        encoder?.releaseInternal()
        releaseCompleter?.complete(null)
    }
}
