/*
 * Pairs a token string with its map of claims.
 */
package user

class TokenResult(val token: String, val claims: Map<String, Any?>)
