/*
 * Tests kinds 21 and 22 on a video recorder whose encoder factory, by default, builds a shadowed
 * AVC encoder over a real surface. The recorder runs on the direct executor, so each session state
 * can be checked right after the call.
 */
package app.dispatch

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.view.Surface
import base.SurfaceRequestInfo
import encoder.MediaEncoder
import encoder.ObserverRegistry
import encoder.SurfaceInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import recorder.MediaSettings
import recorder.SurfaceRequestHandler
import recorder.VideoRecorder
import surfaces.SurfaceSpec

@RunWith(RobolectricTestRunner::class)
class RecorderKindsTest {
    private fun recorder(
        factory: (MediaSettings, SurfaceSpec?) -> MediaEncoder = { settings, _ ->
            ShadowMediaCodec.addEncoder(settings.mimeType, ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> })
            MediaEncoder("VideoEncoder", SurfaceInput(Surface(SurfaceTexture(0))), MediaCodec.createEncoderByType(settings.mimeType))
        },
    ) = VideoRecorder(factory, direct, ObserverRegistry(MediaSettings("video/avc")))

    @Test
    fun kind21DeclinesTheEarlierRequestAndConfiguresTheNewOne() {
        val recorder = recorder()
        val earlier = SurfaceRequestInfo()
        // An earlier request is pending, so kind 21 has one to decline.
        recorder.latestSurfaceRequest = earlier
        val request = SurfaceRequestInfo()
        DispatchRunnable(recorder, request, SurfaceSpec(64, 64), 21).run()
        // Declining services the earlier request without giving it a surface.
        assertTrue(earlier.isServiced())
        assertNull(earlier.surface)
        val session = recorder.videoEncoderSession
        // The session reaches state 4, the new request receives the encoder's input surface and
        // the ready future is done.
        assertEquals(4, session.state)
        assertSame((session.encoder!!.input as SurfaceInput).surface, request.surface)
        assertTrue(session.readyFuture!!.isDone)
    }

    @Test
    fun kind22IgnoresServicedAndHeldRequests() {
        val recorder = recorder()
        val serviced = SurfaceRequestInfo()
        DispatchRunnable(SurfaceRequestHandler(recorder), serviced, null, 22).run()
        val session = recorder.videoEncoderSession
        val held = SurfaceRequestInfo()
        // A session already holding a request must ignore further ones, as must a request already
        // serviced.
        session.surfaceRequest = held
        for (request in listOf(serviced, held)) DispatchRunnable(SurfaceRequestHandler(recorder), request, null, 22).run()
        // Neither call replaces the session, and the held request stays unserviced.
        assertSame(session, recorder.videoEncoderSession)
        assertFalse(held.isServiced())
    }

    @Test
    fun kind22ReleasesTheSessionWhenTheEncoderFails() {
        // A factory that throws leaves the session at state 5 with its release future done.
        val recorder = recorder { _, _ -> throw IllegalStateException("no encoder") }
        DispatchRunnable(SurfaceRequestHandler(recorder), SurfaceRequestInfo(), null, 22).run()
        val session = recorder.videoEncoderSession
        assertEquals(5, session.state)
        assertTrue(session.releaseFuture!!.isDone)
    }
}
