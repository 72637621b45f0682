package bundle

import model.DocumentKey
import sync.TargetSpec

/** A bundle's header; createTime is in nanoseconds since the epoch. */
class BundleMetadata(val id: String, val createTime: Long, val totalDocuments: Int, val totalBytes: Long)

/** A document of a bundle; no fields when it is missing. */
class BundleDocument(val key: DocumentKey, val fields: Map<String, Any?>?)

class NamedQuery(val name: String, val bundledQuery: BundledQuery)

class BundledQuery(val target: TargetSpec, val limitType: String)
