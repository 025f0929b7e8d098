/*
 * Lets a pooled Agent or Pickup detach itself and free its slot.
 */
package app.agent;

public interface Releasable {
   void release();
}
