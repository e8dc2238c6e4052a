/*
 * Four availability states; DISABLE_IN_PHONE_SETTINGS is kept apart from plain DISABLE.
 */
package app.animation;

public enum AvailabilityState {

    DISABLE,
    ENABLE,
    UNAVAILABLE,
    DISABLE_IN_PHONE_SETTINGS
}
