package app.di.domain.sync

/**
 * Bound in appModule; time keys are synced through TimeKeySync, which calls nothing here.
 */
interface SyncWorker
