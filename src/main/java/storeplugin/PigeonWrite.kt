package storeplugin

/** One write of a batch from Dart: type 1 update, 2 set, 3 delete. */
class PigeonWrite(
    val type: Int,
    val path: String?,
    val data: Map<String, Any?>?,
    val options: PigeonWriteOptions = PigeonWriteOptions(),
)

class PigeonWriteOptions(val merge: Boolean? = null, val mergeFields: List<List<String>>? = null)
