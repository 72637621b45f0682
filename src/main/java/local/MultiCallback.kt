/*
 * Reports the outcome of a video encoder setup future to the log under the Recorder tag: success
 * at debug level with the value, failure as a warning with the cause; its index, handler, session
 * and flag are stored but not read by these methods.
 */
package local

import common.CommonUtils
import futures.FutureCallback
import recorder.SurfaceRequestHandler
import session.VideoEncoderSession

/** Callback 18: the recorder's outcome of configuring an encoder session. */
class MultiCallback(
    val index: Int,
    val handler: SurfaceRequestHandler,
    val session: VideoEncoderSession,
    val flag: Boolean,
) : FutureCallback {
    override fun onSuccess(value: Any?) {
        CommonUtils.debug("Recorder", "VideoEncoder is created. $value")
    }

    override fun onFailure(cause: Throwable) {
        CommonUtils.warn("Recorder", "VideoEncoder Setup error: $cause")
    }
}
