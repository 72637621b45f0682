/*
 * Sends WebView client events over a binary messenger, one channel per event built from the shared
 * prefix, with the client, view and request as a list and the caller's reply passed on.
 */
package webclient

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import io.flutter.plugin.common.BinaryMessenger

/** The plugin's Dart-facing api of WebView client events, one channel each. */
class ClientApi(val messenger: BinaryMessenger) {
    fun onReceivedClientCertRequest(client: Any, view: WebView?, request: ClientCertRequest?, reply: BinaryMessenger.BinaryReply) {
        messenger.send("$PREFIX.onReceivedClientCertRequest", listOf(client, view, request), reply)
    }

    fun onResourceRequest(client: Any, view: WebView?, request: WebResourceRequest?, reply: BinaryMessenger.BinaryReply) {
        messenger.send("$PREFIX.onResourceRequest", listOf(client, view, request), reply)
    }

    companion object {
        /**
         * Shared start of every channel name.
         */
        const val PREFIX = "webview.WebViewClient"
    }
}
