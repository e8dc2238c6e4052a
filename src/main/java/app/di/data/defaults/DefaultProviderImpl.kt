/*
 * Implements DefaultProvider with no members or state of its own.
 */
package app.di.data.defaults

class DefaultProviderImpl : DefaultProvider
