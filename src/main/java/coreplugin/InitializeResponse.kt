/*
 * Holds an initialized app's reply fields, all null until set.
 */
package coreplugin

class InitializeResponse {
    var name: String? = null
    var options: List<String>? = null
    var isAutomaticDataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<String, Any?>? = null
}
