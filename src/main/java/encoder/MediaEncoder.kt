package encoder

import android.media.MediaCodec

/**
 * An encoder over a MediaCodec. state: CONFIGURED 1, STARTED 2, PAUSED 3, STOPPING 4,
 * PENDING_START 5, PENDING_START_PAUSED 6, PENDING_RELEASE 7, ERROR 8, RELEASED 9.
 */
class MediaEncoder(val tag: String, val input: Any?, val mediaCodec: MediaCodec) {
    var state = 1
        private set
    var flushDisabled = false
    var codecFlushed = false

    fun setState(value: Int) {
        state = value
    }

    fun releaseInternal() {
        mediaCodec.release()
        state = 9
    }

    fun resetCodec() {
        mediaCodec.reset()
        codecFlushed = false
    }

    fun startInternal() {
        mediaCodec.start()
        state = 2
    }

    fun pauseInternal() {
        state = 3
    }
}

/** The input that takes frames from the surface it holds. */
class SurfaceInput(val surface: android.view.Surface?)

class EncoderHandle(val encoder: MediaEncoder)
