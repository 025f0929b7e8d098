/*
 * Keeps five static Vector registries of agents plus a queue of releasables, and walks each one in
 * list order when its run method is called. Each add method appends, each add...First method
 * inserts at index 0 so that entry runs before those already there, and each remove method drops
 * the first equal element. Several passes call register on an entry only when a check on it
 * returns true. The deferred queue runs release on each queued item in flushDeferred, and clearAll
 * empties every list.
 */
package unnamed;

import app.agent.Kart;
import app.agent.Mover;
import app.agent.Releasable;
import app.agent.Scorer;
import app.agent.Seeker;
import app.agent.Updatable;
import java.util.Vector;

public final class TaskScheduler {
    /**
     * Holds the list size read at the start of the current pass; every run method and
     * flushDeferred share it.
     */
    private static int count;

    private static Vector updatables = new Vector();
    private static Vector checkables = new Vector();
    private static Vector deferrables = new Vector();
    private static boolean deferredPending = false;
    private static Vector gateds = new Vector();
    private static Vector phaseds = new Vector();
    private static Vector timeds = new Vector();

    public static void removeUpdatable(Kart p) {
        updatables.removeElement(p);
    }
    public static void addUpdatable(Kart p) {
        updatables.addElement(p);
    }
    public static void addUpdatableFirst(Kart p) {
        updatables.insertElementAt(p, 0);
    }
    public static void runUpdatables() {
        // Because the size is read once, entries appended during this pass are not visited until
        // the next call.
        count = updatables.size();
        for (int i=0;i<count;i++) {
            Kart p = (Kart)updatables.elementAt(i);
            p.updateAi();
            p.updateHitIndicator();
        }
    }

    public static void removeCheckable(Mover w) {
        checkables.removeElement(w);
    }
    public static void addCheckable(Mover w) {
        checkables.addElement(w);
    }
    public static void addCheckableFirst(Mover w) {
        checkables.insertElementAt(w, 0);
    }
    public static void runCheckables() {
        count = checkables.size();
        for (int i=0;i<count;i++) {
            Mover w = (Mover)checkables.elementAt(i);
            // register runs only when checkLifetime returns true.
            if (w.checkLifetime()) w.register();
        }
    }

    // Queues each releasable once; the queue is drained by flushDeferred.
    public static void requestDeferred(Releasable r) {
        if (!deferrables.contains(r)) deferrables.addElement(r);
        // Set even when the releasable was already queued, so flushDeferred still runs that entry
        // once.
        deferredPending = true;
    }
    public static void flushDeferred() {
        // Returns at once if nothing has been requested since the last flush.
        if (!deferredPending) return;
        count = deferrables.size();
        for (int i=0;i<count;i++) {
            Releasable r = (Releasable)deferrables.elementAt(i);
            r.release();
        }
        // The queue is emptied only after every release has run, so each queued item is released
        // once per flush.
        deferrables.removeAllElements();
        deferredPending = false;
    }

    public static void addGated(Seeker s) {
        gateds.addElement(s);
    }
    public static void addGatedFirst(Seeker s) {
        gateds.insertElementAt(s, 0);
    }
    public static void removeGated(Seeker s) {
        gateds.removeElement(s);
    }
    public static void runGatedIfReady() {
        count = gateds.size();
        for (int i=0;i<count;i++) {
            Seeker s = (Seeker)gateds.elementAt(i);
            // Walks the same list as runGatedIfEnabled; only the check that decides register
            // differs, findTarget here and applyHits there.
            if (s.findTarget()) s.register();
        }
    }
    public static void runGatedIfEnabled() {
        count = gateds.size();
        for (int i=0;i<count;i++) {
            Seeker s = (Seeker)gateds.elementAt(i);
            if (s.applyHits()) s.register();
        }
    }

    public static void addPhased(Updatable u) {
        phaseds.addElement(u);
    }
    public static void addPhasedFirst(Updatable u) {
        phaseds.insertElementAt(u, 0);
    }
    public static void removePhased(Updatable u) {
        phaseds.removeElement(u);
    }
    // Two passes: every entry finishes its first phase before any starts the second.
    public static void runPhased() {
        // With three entries the order is configure and tick for all three, then steer and
        // syncNode for all three.
        count = phaseds.size();
        for (int i=0;i<count;i++) {
            Updatable u = (Updatable)phaseds.elementAt(i);
            u.configure();
            u.tick();
        }
        for (int i=0;i<count;i++) {
            Updatable u = (Updatable)phaseds.elementAt(i);
            u.steer();
            u.syncNode();
        }
    }

    public static void addTimed(Scorer s) {
        timeds.addElement(s);
    }
    public static void addTimedFirst(Scorer s) {
        timeds.insertElementAt(s, 0);
    }
    public static void removeTimed(Scorer s) {
        timeds.removeElement(s);
    }
    public static void runTimedIfDue() {
        count = timeds.size();
        for (int i=0;i<count;i++) {
            Scorer s = (Scorer)timeds.elementAt(i);
            if (s.isScoreReady()) s.register();
        }
    }

    /**
     * Empties every list but leaves deferredPending as it was.
     */
    public static void clearAll() {
        timeds.removeAllElements();
        phaseds.removeAllElements();
        updatables.removeAllElements();
        checkables.removeAllElements();
        deferrables.removeAllElements();
        gateds.removeAllElements();
    }
}
