/*
 * Declares an expiry test plus register; Boat and Turret implement it.
 */
package app.agent;

public interface Mover {
    boolean checkLifetime();
    void register();
}
