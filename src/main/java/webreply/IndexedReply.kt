package webreply

import io.flutter.plugin.common.BinaryMessenger

/** The Dart side's answer to a one-way event (kinds 4 and 5): nothing more is done with it. */
class IndexedReply(val kind: Int) : BinaryMessenger.BinaryReply {
    override fun reply(reply: Any?) {}
}
