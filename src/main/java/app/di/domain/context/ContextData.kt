package app.di.domain.context

/**
 * Bound in appModule; declares no members.
 */
interface ContextData
