/*
 * Caches one FirebaseFirestore per app name, created on first request from the registered app of
 * that name; an unregistered name makes AppInstance.getInstance throw.
 */
package storeplugin

import appcore.AppInstance
import com.google.firebase.firestore.FirebaseFirestore

class StoreAppArgs(val appName: String)

object StoreInstances {
    private val instances = HashMap<String, FirebaseFirestore>()

    /** One instance per app name. */
    @Synchronized
    fun getFirestore(args: StoreAppArgs?) =
        instances.getOrPut(args!!.appName) { FirebaseFirestore(AppInstance.getInstance(args.appName)) }
}
