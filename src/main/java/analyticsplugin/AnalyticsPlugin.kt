/*
 * Holds an optional FirebaseAnalytics instance, null until something assigns it.
 */
package analyticsplugin

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsPlugin {
    var analytics: FirebaseAnalytics? = null
}
