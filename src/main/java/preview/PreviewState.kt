/*
 * Holds a mutable enabled flag given at construction.
 */
package preview

class PreviewState(var enabled: Boolean)
