/*
 * Tracks one target with a name, position, radius, team and kind, whose remaining points are
 * drained by damage gathered in five static per-slot arrays. enter adds its node to the world,
 * loads remaining from GameConfig.pendingA and registers it as a timed task. Other code, such as
 * Minion.findTarget, adds to these arrays, and isScoreReady subtracts and zeroes them, reporting
 * true once remaining reaches zero. The static current and active fields mark the live tower, and
 * release ends the level with levelWon chosen from its team.
 */
package app.agent;

import javax.microedition.m3g.Node;

import unnamed.Effects;
import unnamed.GameClock;
import unnamed.MathUtil;
import unnamed.TaskScheduler;

public final class Tower implements Scorer, Releasable {

    private String name;
    private float[] coordinates;
    private float radius;
    private int team;
    private Node node;
    private int remaining;
    private int kind;
    private int index;

    public static int[] damageA = {0, 0, 0, 0, 0, 0};
    public static int[] damageB = {0, 0, 0, 0, 0, 0};
    public static int[] damageC = {0, 0, 0, 0, 0, 0};
    public static int[] damageD = {0, 0, 0, 0, 0, 0};
    public static int[] damageE = {0, 0, 0, 0, 0, 0};

    public static float scale;
    public static Tower current = null;
    public static boolean active = false;

    public Tower() {
        coordinates = new float[2];
    }

    public final float getRadius() {
        return radius;
    }

    public final void setRadius(float v) {
        radius = v;
    }

    public final int getTeam() {
        return team;
    }

    public final void setTeam(int v) {
        team = v;
    }

    public final void setNode(Node v) {
        node = v;
    }

    public final void setCoordinate(float value, int index) {
        coordinates[index] = value;
    }

    public final float getCoordinate(int index) {
        return coordinates[index];
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getRemaining() {
        return remaining;
    }

    public final int getKind() {
        return kind;
    }

    public final void setKind(int v) {
        kind = v;
    }

    public final void enter() {
        GameScreen.world.addChild(node);
        node.setTranslation(coordinates[0], 0.0F, coordinates[1]);
        // remaining is set on the static current instance, so current must be assigned before
        // enter is called.
        current.remaining = GameConfig.pendingA;
        TaskScheduler.addTimed(this);
    }

    // subtracts the collected damage per slot; stops at the slot that brings it to zero
    public final boolean isScoreReady() {
        for (int i = 0; i < 6; i++) {
            if (damageA[i] != 0) {
                remaining -= damageA[i];
                // With scale 1 the bound is 5, so draws below 2 spawn a sprite; a larger scale
                // lowers the bound and raises the chance.
                if (MathUtil.nextInt((int)(5.0F / scale)) < 2) {
                    Effects.spawnSpriteAtTower();
                }
                damageA[i] = 0;
            }

            if (damageB[i] != 0) {
                remaining -= damageB[i];
                damageB[i] = 0;
            }

            if (damageC[i] != 0) {
                remaining -= damageC[i];
                damageC[i] = 0;
            }

            if (damageD[i] != 0) {
                remaining -= damageD[i];
                damageD[i] = 0;
            }

            if (damageE[i] != 0) {
                remaining -= damageE[i];
                damageE[i] = 0;
            }

            if (remaining <= 0) {
                // index keeps the slot whose damage finished the tower, and kills are counted only
                // for slots that are not computer driven. With remaining 10, damageA[0] 4 and
                // damageB[1] 7, slot 0 leaves 6 and slot 1 leaves -1, so index is 1. Slots after
                // the break keep their damage until the next call.
                index = i;
                if (!BoatData.computerDriven[index]) {
                    GameConfig.towerKills++;
                }
                break;
            }
        }

        // After the deadline, levelWon depends on whether team matches the current group, and
        // levelEnded is set on every call.
        if (GameClock.getGameTime() > GameConfig.deadline) {
            if (team == BoatData.groups[BoatData.currentIndex]) {
                GameConfig.levelWon = true;
            } else {
                GameConfig.levelWon = false;
            }
            GameConfig.levelEnded = true;
        }

        if (remaining <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void register() {
        TaskScheduler.requestDeferred(this);
    }

    /**
     * Only the static state is cleared; remaining on any instance is left as it was.
     */
    public static void reset() {
        current = null;
        active = false;
        for (int i = 0; i < 6; i++) {
            damageA[i] = 0;
            damageB[i] = 0;
            damageC[i] = 0;
            damageD[i] = 0;
            damageE[i] = 0;
        }
    }

    public final void release() {
        // Unregisters the timed task and removes the node; current is left pointing at this tower.
        TaskScheduler.removeTimed(this);
        GameScreen.world.removeChild(node);
        active = false;
        // levelWon is set to the opposite of what isScoreReady sets for the same team match.
        if (BoatData.groups[BoatData.currentIndex] == team) {
            GameConfig.levelWon = false;
        } else {
            GameConfig.levelWon = true;
        }
        GameConfig.levelEnded = true;
    }
}
