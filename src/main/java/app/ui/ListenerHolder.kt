/*
 * Holds one ResultListener that both client-name listeners report to.
 */
package app.ui

class ListenerHolder(
    val listener: ResultListener
)
