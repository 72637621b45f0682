package surfaces

fun interface StateObserver {
    fun onChanged(value: Any?)
}

fun interface StateCallback {
    fun onNewData(value: Any?)
}
