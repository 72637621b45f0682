/*
 * Holds a video recorder's encoder factory, executors and current encoder session. Each
 * configureSurface call queues a DispatchRunnable, with code 22, for a SurfaceRequestHandler of
 * this recorder on the sequential executor. Those runnables therefore reach the delegate executor
 * one at a time, in the order they were submitted.
 */
package recorder

import app.dispatch.DispatchRunnable
import base.SurfaceRequestInfo
import encoder.MediaEncoder
import encoder.ObserverRegistry
import executors.SequentialExecutor
import java.util.concurrent.Executor
import session.VideoEncoderSession
import surfaces.SurfaceSpec

/** Records video from surface requests; the encoder factory is handed in by its builder. */
class VideoRecorder(
    val encoderFactory: (MediaSettings, SurfaceSpec?) -> MediaEncoder,
    val executor: Executor,
    val mediaSpecSource: ObserverRegistry,
    val encoderInfo: Any? = null,
) {
    /**
     * Wraps the given executor so queued work never overlaps; the session gets the same instance
     * as its callback executor.
     */
    val sequentialExecutor = SequentialExecutor(executor)
    var videoEncoderSession = VideoEncoderSession(encoderFactory, sequentialExecutor, executor)
    var latestSurfaceRequest: SurfaceRequestInfo? = null
    var latestSurfaceSpec: SurfaceSpec? = null
    var persistentRecording = false

    fun isPersistentRecordingInProgress() = persistentRecording

    fun configureSurface(request: SurfaceRequestInfo?, spec: SurfaceSpec?, enable: Boolean) {
        sequentialExecutor.execute(DispatchRunnable(SurfaceRequestHandler(this), request, spec, 22))
    }

    companion object {
        /**
         * Reads the registry's current state without registering an observer.
         */
        fun currentValue(source: ObserverRegistry) = source.currentState
    }
}

class SurfaceRequestHandler(val recorder: VideoRecorder)
