package org.lansaria.access.key

/**
 * What a key allows now: USE it, or why not.
 */
enum class KeyAction {
    /**
     * Order matters: SortByValidation sorts by ordinal, so USE must stay first.
     */
    USE,
    SHOW_PHONE_TIME_INVALID,
    NOT_STARTED,
    EXPIRED
}
