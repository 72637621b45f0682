package store

/** How a set writes: overwrite, or merge all fields or only the given paths. */
class WriteOptions private constructor(val merge: Boolean, val fieldPaths: List<String>?) {
    companion object {
        val OVERWRITE = WriteOptions(false, null)
        val MERGE = WriteOptions(true, null)

        fun mergeFieldPaths(paths: List<String>) = WriteOptions(true, paths)
    }
}
