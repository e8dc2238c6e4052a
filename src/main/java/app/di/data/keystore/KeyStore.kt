package app.di.data.keystore

/**
 * The key store as appModule binds it; the key store itself is the lib.app.key.KeyStore object,
 * which the time-key code calls directly, so this declares no members.
 */
interface KeyStore
