/*
 * Pairs a user's uid with the name of the app it belongs to.
 */
package authinternal

class AuthUserImpl(val appName: String, val uid: String)
