/*
 * Holds the ContextData it is given at construction and declares no members.
 */
package app.di.data.keystore.context

import app.di.domain.context.ContextData

class ContextRepository(private val contextData: ContextData)
