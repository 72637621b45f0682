// Stand-in for the sign-in service: one per app, issuing tokens for its signed-in user.
package com.google.firebase.auth

import appcore.AppInstance
import authinternal.AuthUserImpl
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import user.TokenResult

class FirebaseAuth private constructor() {
    var currentUser: AuthUserImpl? = null
    private val tokens = HashMap<String, TokenResult>()

    /** The user's token, kept and given again until a refresh is forced. */
    @Synchronized
    fun j(user: AuthUserImpl, forceRefresh: Boolean): Task<TokenResult> {
        var result = tokens[user.uid]
        if (result == null || forceRefresh) {
            val claims = mapOf("sub" to user.uid, "iat" to System.currentTimeMillis() / 1000)
            result = TokenResult(UUID.randomUUID().toString(), claims)
            tokens[user.uid] = result
        }
        return Tasks.forResult(result)
    }

    companion object {
        private val instances = HashMap<String, FirebaseAuth>()

        @Synchronized
        fun getInstance(app: AppInstance) = instances.getOrPut(app.name) { FirebaseAuth() }
    }
}
