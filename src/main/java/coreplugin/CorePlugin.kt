package coreplugin

object CorePlugin {
    private val fields = listOf("apiKey", "appId", "messagingSenderId", "projectId")

    /** The app's options as the pigeon message sent to Dart. */
    fun toPigeonOptions(options: Map<String, String?>) =
        fields.map { checkNotNull(options[it]) { "Nonnull field \"$it\" is null." } }
}
