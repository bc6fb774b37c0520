/*
 * One shared static monitor object for code that synchronizes on it.
 */
package app.obvilix;

public abstract class LockHolder {
    public static final Object LOCK = new Object();
}
