/*
 * Implements the bound KeyStore, holding a ContextRepository and a DefaultProvider but declaring
 * no members.
 */
package app.di.data.keystore

import app.di.data.defaults.DefaultProvider
import app.di.data.keystore.context.ContextRepository

class KeyStoreImpl(
    private val contextRepository: ContextRepository,
    private val defaultProvider: DefaultProvider
) : KeyStore
