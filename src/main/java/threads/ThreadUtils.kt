/*
 * Tells whether the caller runs on the main looper's thread.
 */
package threads

import android.os.Looper

object ThreadUtils {
    fun isMainThread() = Looper.getMainLooper()?.isCurrentThread == true
}
