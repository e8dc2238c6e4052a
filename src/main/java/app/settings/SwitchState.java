/*
 * Three switch states; DISABLE_IN_PHONE_SETTINGS is kept apart from plain DISABLE.
 */
package app.settings;

public enum SwitchState {

    DISABLE,
    ENABLE,
    DISABLE_IN_PHONE_SETTINGS
}
