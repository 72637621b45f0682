package surfaces

/** A surface held in an edge's lists. */
class SurfaceEntry

class SurfaceConfig {
    val surfaces = ArrayList<SurfaceEntry?>()
}

open class SurfaceEdgeBase {
    val config = SurfaceConfig()
    val pendingSurfaces: MutableSet<SurfaceEntry?> = HashSet()
}

class SurfaceEdgeImpl : SurfaceEdgeBase()

/** What the recorder's encoder is created from. */
class SurfaceSpec(val width: Int, val height: Int)
