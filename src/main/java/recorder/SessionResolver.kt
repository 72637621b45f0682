package recorder

import base.SurfaceRequestInfo
import concurrent.FutureResult
import encoder.SurfaceInput
import futureadapter.Resolver
import session.VideoEncoderSession
import surfaces.SurfaceSpec

/** Keeps the completer as the session's ready (0) or release (1) completer. */
class SessionResolver(private val session: VideoEncoderSession, private val which: Int) : Resolver {
    override fun attachCompleter(completer: FutureResult) {
        if (which == 0) session.readyCompleter = completer else session.releaseCompleter = completer
    }
}

/** Creates the session's encoder and gives its input surface to the request. */
class ConfigureResolver(
    private val session: VideoEncoderSession,
    private val request: SurfaceRequestInfo,
    private val spec: SurfaceSpec?,
    val encoderInfo: Any?,
    private val settings: MediaSettings,
) : Resolver {
    override fun attachCompleter(completer: FutureResult) {
        val encoder = session.encoderFactory(settings, spec)
        session.encoder = encoder
        request.provideSurface((encoder.input as SurfaceInput).surface)
        session.state = 4
        session.readyCompleter?.complete(encoder)
        completer.complete(encoder)
    }
}
