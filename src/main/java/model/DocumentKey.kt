package model

/** A document's slash-separated path. */
data class DocumentKey(val path: String)
