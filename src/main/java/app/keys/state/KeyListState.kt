/*
 * Base for the key list screen's states, each exposing an enabled flag.
 */
package app.keys.state

sealed class KeyListState(val enabled: Boolean)
