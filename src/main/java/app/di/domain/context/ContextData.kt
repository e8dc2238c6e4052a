package app.di.domain.context

/**
 * Bound in appModule; the time-key job calls none of its members, so it declares none.
 */
interface ContextData
