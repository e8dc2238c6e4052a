package app.keys.state

/**
 * The choose-a-key view; disabled when no stored key is usable, so the stack gives way to the
 * disabled message. Choosing is enabled in this view.
 */
class KeysState(val disabled: Boolean) : KeyListState(true)
