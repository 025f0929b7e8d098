/*
 * Per-step hooks for Agent: setup, steering, node sync and ticking.
 */
package app.agent;

public interface Updatable {
   void configure();

   void steer();

   void syncNode();

   void tick();
}
