/*
 * Runs dispatch kinds 2, 3 and 4 directly and checks their effects: logging through analytics once
 * the plugin has it, token replies for the signed-in user, and app initialization answers that
 * fail once the app is deleted.
 */
package app.dispatch

import analyticsplugin.AnalyticsPlugin
import appcore.AppInstance
import authinternal.AuthUserImpl
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import coreplugin.InitializeResponse
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pigeon.AuthAppArgs
import pigeon.AuthError
import pigeon.TokenResultReply

@RunWith(RobolectricTestRunner::class)
class AppKindsTest {
    @Test
    fun kind2LogsThroughAnalyticsOnceSet() {
        val plugin = AnalyticsPlugin()
        val unset = TaskCompletionSource<Void?>()
        DispatchRunnable(plugin, "event", unset, 2).run()
        // With no analytics set the task does not succeed.
        assertFalse(unset.task.isSuccessful)

        plugin.analytics = FirebaseAnalytics()
        val logged = TaskCompletionSource<Void?>()
        DispatchRunnable(plugin, "event", logged, 2).run()
        assertTrue(logged.task.isSuccessful)
        assertEquals("event", plugin.analytics!!.a.value)
    }

    @Test
    fun kind3RepliesWithTheSignedInUsersToken() {
        val app = AppInstance("auth", emptyMap())
        val results = ArrayList<Map<String, Any?>>()
        val errors = ArrayList<AuthError>()
        val reply = object : TokenResultReply {
            override fun success(result: Map<String, Any?>) {
                results += result
            }

            override fun error(error: AuthError) {
                errors += error
            }
        }
        // Run off the main thread; with no user signed in the reply gets a NO_CURRENT_USER error.
        offMain(DispatchRunnable(AuthAppArgs("auth"), reply, false, 3))
        assertEquals("NO_CURRENT_USER", errors.single().code)

        FirebaseAuth.getInstance(app).currentUser = AuthUserImpl("auth", "u1")
        // Two unforced calls, then a forced one: the first two tokens must match and the forced
        // refresh must give a different token.
        for (forceRefresh in listOf(false, false, true)) offMain(DispatchRunnable(AuthAppArgs("auth"), reply, forceRefresh, 3))
        val tokens = results.map { it["token"] }
        assertEquals(tokens[0], tokens[1])
        assertNotEquals(tokens[1], tokens[2])
        // The claims carry u1 under sub.
        assertEquals("u1", (results[0]["claims"] as Map<*, *>)["sub"])
    }

    @Test
    fun kind4InitializesALiveAppOnly() {
        val options = mapOf("apiKey" to "k", "appId" to "a", "messagingSenderId" to "m", "projectId" to "p")
        val app = AppInstance("core", options)
        // Registers a plugin whose constants name the app, so the response's plugin constants can
        // be checked.
        FlutterFirebasePluginRegistry.plugins["plugins/test"] = { mapOf("app" to it.name) }
        val response = TaskCompletionSource<InitializeResponse?>()
        offMain(DispatchRunnable(null, app, response, 4))
        val result = response.task.result!!
        assertEquals("core", result.name)
        // Options come back as a list of the four values in this order.
        assertEquals(listOf("k", "a", "m", "p"), result.options)
        assertEquals(true, result.isAutomaticDataCollectionEnabled)
        assertEquals(mapOf("plugins/test" to mapOf("app" to "core")), result.pluginConstants)

        // Once the app is deleted the same kind fails with an IllegalStateException.
        app.deleted = true
        val failed = TaskCompletionSource<InitializeResponse?>()
        offMain(DispatchRunnable(null, app, failed, 4))
        assertTrue(failed.task.exception is IllegalStateException)
    }
}
