// Stand-in for the Flutter core plugin's registry: each plugin's constants by channel name.
package io.flutter.plugins.firebase.core

import appcore.AppInstance
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object FlutterFirebasePluginRegistry {
    val plugins = HashMap<String, (AppInstance) -> Any?>()

    fun getPluginConstantsForFirebaseApp(app: AppInstance): Task<Map<String, Any?>> =
        Tasks.forResult(plugins.mapValues { (_, constants) -> constants(app) })
}
