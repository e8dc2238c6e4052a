/*
 * Implements ContextData, keeping the Context it is given and declaring nothing more.
 */
package app.di.domain.context

import android.content.Context

class ContextDataSource(private val context: Context) : ContextData
