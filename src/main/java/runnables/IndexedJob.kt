package runnables

import common.CommonUtils
import futures.FutureCallback
import session.VideoEncoderSession

/** Job 16: the session's configure callback, which releases the session when configuring fails. */
class IndexedJob(private val session: VideoEncoderSession, val index: Int) : FutureCallback {
    override fun onSuccess(value: Any?) {}

    override fun onFailure(cause: Throwable) {
        CommonUtils.warn("VideoEncoderSession", "VideoEncoder configuration failed.", cause)
        session.release()
    }
}
