package app.di.data.defaults

/**
 * Bound in appModule; declares no members.
 */
interface DefaultProvider
