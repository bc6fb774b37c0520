/*
 * Contract for ID sources: availability check plus identifier lookup.
 */
package app.obvilix;

public interface IdSupplier {
    String getOaid();
    boolean isSupported();
}
