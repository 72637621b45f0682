package app.dispatch

import androidx.lifecycle.A_2

/** Owns the live data whose observer kind 1 swaps. */
class ObservableHolder(val observable: A_2 = A_2())
