/*
 * Declares collision and hit tests plus register; Boat and Turret implement it.
 */
package app.agent;

public interface Seeker {
    boolean findTarget();
    boolean applyHits();
    void register();
}
