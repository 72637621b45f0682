package enums

/** Enums are kept as ints: ordinal + 1, with 0 for null. */
object EnumUtils {
    fun ordinalOf(value: Int) = value - 1
}
