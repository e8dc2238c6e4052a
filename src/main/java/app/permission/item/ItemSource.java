package app.permission.item;

import app.device.enable.ActivityCheck;

/**
 * Supplies permission checks with their names and an enabled flag.
 */
public interface ItemSource {

    ActivityCheck[] getItems();

    String[] getNames();

    boolean isEnabled();
}
