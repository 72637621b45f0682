package base

import android.view.Surface

/** A request for a surface, serviced once it is provided or declined. */
class SurfaceRequestInfo {
    private var serviced = false
    var surface: Surface? = null
        private set

    @Synchronized
    fun isServiced() = serviced

    @Synchronized
    fun declineSurface() {
        serviced = true
    }

    @Synchronized
    fun provideSurface(surface: Surface?) {
        this.surface = surface
        serviced = true
    }
}
