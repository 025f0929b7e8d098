/*
 * Declares a score-readiness test plus register; Boat implements it.
 */
package app.agent;

public interface Scorer {
    boolean isScoreReady();
    void register();
}
