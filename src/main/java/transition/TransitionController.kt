package transition

/** A transition that a container runs, finished when its view's transition ends. */
class TransitionController {
    var isComplete = false
        private set

    fun complete() {
        isComplete = true
    }
}
