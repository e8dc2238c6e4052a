/*
 * Declares one suspending call that removes a stored key by its id.
 */
package app.timekey.store

interface KeyRemover {
    suspend fun removeKey(keyId: String)
}
