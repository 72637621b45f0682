/*
 * Runs kinds 17 to 20 with a plain and a compat client proxy and a recording messenger, checking
 * that each certificate or resource request reaches its channel with the owner, view and request
 * in that order.
 */
package app.dispatch

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import io.flutter.plugin.common.BinaryMessenger
import java.lang.reflect.Proxy
import java.security.PrivateKey
import java.security.cert.X509Certificate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import webclient.ClientApi
import webclient.ClientProxy
import webclient.CompatClientProxy

@RunWith(RobolectricTestRunner::class)
class WebClientKindsTest {
    @Test
    fun kinds17To20SendTheRequestsToDart() {
        val sent = ArrayList<Pair<String, Any?>>()
        // The host's part: it takes each message and answers it.
        val api = ClientApi(object : BinaryMessenger {
            override fun send(channel: String, message: Any?, reply: BinaryMessenger.BinaryReply?) {
                sent += channel to message
                // Each message is answered at once with null.
                reply!!.reply(null)
            }
        })
        val view = WebView(RuntimeEnvironment.getApplication())
        // A minimal certificate request; only its identity matters here.
        val certRequest = object : ClientCertRequest() {
            override fun getKeyTypes() = null
            override fun getPrincipals() = null
            override fun getHost() = "host"
            override fun getPort() = 443
            override fun proceed(privateKey: PrivateKey?, chain: Array<X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        // A dynamic proxy implements WebResourceRequest; its handler returns whether the first
        // argument is the proxy itself, which gives equals identity semantics for the final
        // comparison.
        val resourceRequest = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { proxy, _, args -> proxy === args?.get(0) }
        val client = ClientProxy(api)
        val compat = CompatClientProxy(api)
        // Kinds 17 and 18 use the plain proxy, 19 and 20 the compat one.
        for ((owner, request, kind) in listOf(Triple(client, certRequest, 17), Triple(client, resourceRequest, 18), Triple(compat, certRequest, 19), Triple(compat, resourceRequest, 20))) {
            DispatchRunnable(owner, view, request, kind).run()
        }
        val cert = "webview.WebViewClient.onReceivedClientCertRequest"
        val resource = "webview.WebViewClient.onResourceRequest"
        // Each channel name is the prefix plus the event name.
        assertEquals(
            listOf(cert to listOf(client, view, certRequest), resource to listOf(client, view, resourceRequest),
                cert to listOf(compat, view, certRequest), resource to listOf(compat, view, resourceRequest)),
            sent,
        )
    }
}
