package app.dispatch

import concurrent.FutureResult

/** Tracks the futures of requests that are still pending. */
class RequestMonitor {
    val listeners: MutableList<FutureResult?> = ArrayList()
}

/** A listener of one request; kind 0 logs it when the request is done. */
class RequestListener
