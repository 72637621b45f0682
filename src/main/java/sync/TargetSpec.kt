package sync

/** What a query targets, as read from a structured query. */
class TargetSpec(
    val path: String,
    val collectionGroup: String?,
    val filters: List<Any?>,
    val orderBy: List<Any?>,
    val limit: Long,
    val startAt: Any?,
    val endAt: Any?,
)

class QueryDefinition(
    val path: String,
    val collectionGroup: String?,
    val filters: List<Any?>,
    val orderBy: List<Any?>,
    val limit: Long,
    val limitType: String,
    val startAt: Any?,
    val endAt: Any?,
)
