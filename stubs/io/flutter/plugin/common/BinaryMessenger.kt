// Stand-in for the Flutter engine's messenger, which the host implements.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun send(channel: String, message: Any?, reply: BinaryReply?)

    fun interface BinaryReply {
        fun reply(reply: Any?)
    }
}
