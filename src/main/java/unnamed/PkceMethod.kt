/*
 * Lists the PKCE challenge methods with the string each one sends.
 */
package unnamed

enum class PkceMethod(val value: String) {
    S256("S256"),
    PLAIN("plain");
}
