package storeplugin

/** One write of a batch from Dart: type 2 update, 3 set, 4 delete (ordinal + 1, 0 for null). */
class PigeonWrite(
    val type: Int,
    val path: String?,
    val data: Map<String, Any?>?,
    val options: PigeonWriteOptions = PigeonWriteOptions(),
)

class PigeonWriteOptions(val merge: Boolean? = null, val mergeFields: List<List<String>>? = null)
