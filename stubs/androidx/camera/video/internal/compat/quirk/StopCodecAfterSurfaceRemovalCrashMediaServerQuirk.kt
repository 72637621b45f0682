// Stand-in for the camera library's quirk type: a codec must be stopped, not flushed, once its surface is gone.
package androidx.camera.video.internal.compat.quirk

class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
