/*
 * Two static slots shared across the whole process: an ItemSource request and a continuation
 * expecting a Boolean.
 */
package app.permission;

import app.permission.item.ItemSource;

import kotlin.coroutines.Continuation;

public final class PermissionHolder {

    public static Continuation<? super Boolean> continuation;

    public static ItemSource request;

}
