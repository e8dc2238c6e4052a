/*
 * PromptAction case carrying a Key; the no-argument constructor leaves the key null.
 */
package app.key.model;

import org.lansaria.access.key.Key;

public final class KeyState extends PromptAction {

    public final Key key;

    public KeyState(Key key) {
        super(null);
        this.key = key;
    }

    public KeyState() {
        this(null);
    }
}
