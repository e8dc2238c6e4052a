package org.lansaria.time_key.util

/**
 * The notification channel, texts and icon of the time-key notifications. KeyViewModel passes
 * the "key received" text as invalidPhoneMsg; it is posted when a sync brings new time keys.
 */
class TimeKeyParams(
    val channelId: String,
    val title: String,
    val startMsg: String,
    val endMsg: String,
    val invalidPhoneMsg: String,
    val removedMsg: String,
    val notSetMsg: String,
    val iconId: Int
)
