// Stand-in for the analytics service, which is not rebuilt: it keeps what it is given.
package com.google.firebase.analytics

class FirebaseAnalytics {
    val a = Client()

    class Client {
        var value: String? = null

        fun zzo(value: String?) {
            this.value = value
        }
    }
}
