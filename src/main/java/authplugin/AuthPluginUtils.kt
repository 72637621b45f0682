/*
 * Resolves the named app's current FirebaseAuth user; null args throw a NullPointerException.
 */
package authplugin

import appcore.AppInstance
import com.google.firebase.auth.FirebaseAuth
import pigeon.AuthAppArgs

object AuthPluginUtils {
    fun getCurrentUser(args: AuthAppArgs?) = FirebaseAuth.getInstance(AppInstance.getInstance(args!!.appName)).currentUser
}
