/*
 * Holds a mutable enabled flag given at construction.
 */
package session

class ToggleState(var enabled: Boolean)
