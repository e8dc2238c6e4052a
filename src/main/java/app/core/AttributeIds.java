/*
 * Eight fixed integers in one static array; final stops the field being reassigned, not its
 * entries being changed.
 */
package app.core;

public final class AttributeIds {

    public static final int[] ids = new int[]{
            2130968705,
            2130968737,
            2130969313,
            2130969315,
            2130969316,
            2130969317,
            2130969318,
            2130969319
    };

}
