package app.di.data.defaults

/**
 * Bound in appModule; the time-key job calls none of its members, so it declares none.
 */
interface DefaultProvider
