package app.dispatch

import androidx.lifecycle.MutableLiveData

/** Owns the live data whose observer kind 1 swaps. */
class ObservableHolder(val observable: MutableLiveData<Any?> = MutableLiveData())
