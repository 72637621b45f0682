/*
 * Stores target data by target id, so adding data for an id already present replaces it; the id
 * generator's counter starts at 2.
 */
package local

import sync.TargetSpec

class TargetCache {
    val targets = HashMap<Int, TargetData>()

    fun addTargetData(data: TargetData) {
        targets[data.targetId] = data
    }
}

class TargetIdGenerator {
    var nextId = 2
}

class TargetAllocation {
    var targetId = 0
    var targetData: TargetData? = null
}

class TargetData(val target: TargetSpec?, val targetId: Int, val sequenceNumber: Long, val purpose: QueryPurpose)

enum class QueryPurpose { LISTEN }
