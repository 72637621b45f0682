/*
 * Describes how far a bundle load has gone, and lets a task source hold the latest progress.
 */
package store

import com.google.android.gms.tasks.TaskCompletionSource

/** A bundle load's progress; taskState is ERROR 1, RUNNING 2 or SUCCESS 3. */
class BundleProgress(
    val documentsLoaded: Int,
    val totalDocuments: Int,
    val bytesLoaded: Long,
    val totalBytes: Long,
    val exception: Exception?,
    val taskState: Int,
)

class BundleLoadTask : TaskCompletionSource<BundleProgress>() {
    /**
     * Volatile so that progress set on one thread is seen by readers on other threads.
     */
    @Volatile
    var progress: BundleProgress? = null
        private set

    fun updateProgress(progress: BundleProgress) {
        this.progress = progress
    }
}
