package unnamed;

import javax.microedition.m3g.Transform;

import app.agent.Boat2;
import app.agent.CameraRig;
import app.agent.GameConfig;
import app.agent.GameScreen;
import app.agent.Tower;
import app.agent.BoatData;

/**
 * Projects tracked entity positions into screen coordinates and
 * computes their angles relative to the current heading, storing
 * the results in {@link GameConfig}.
 */
public final class CameraUpdater {

    // ---------- scratch buffers (reused every frame) ----------
    private static float[] tmpQuad = new float[4];
    private static float[] tmpVecA = new float[3];
    private static float[] tmpVecB = new float[3];
    private static float[] tmpVecC = new float[3];
    private static float[] tmpVecD = new float[3];
    private static float tmpDist;
    private static float dotValue;
    private static int cachedCount;
    private static boolean fewRemaining;
    private static int remaining;
    private static float[] tmpLocal = new float[3];
    private static float scaleFactor;
    private static Transform camTransform = new Transform();

    /**
     * Inverts the camera transform, projects the tracked entities into
     * screen coordinates and stores their angles and visibility flags.
     */
    public static void updateView() {
        // The heading for playerIndex is stored as an (x, z) pair, and y is zeroed so that angles are
        // measured in the horizontal plane.
        tmpLocal[0] = BoatData.headings[GameConfig.playerIndex << 1];
        tmpLocal[1] = 0.0f;
        tmpLocal[2] = BoatData.headings[(GameConfig.playerIndex << 1) + 1];
        // The result is truncated to a whole number. For example, centerY 160 gives 160 / 0.577 =
        // 277.29, stored as 277.0.
        scaleFactor = (int) (GameScreen.centerY / 0.577);
        CameraRig.fetchCameraTransform(camTransform);
        // Inverting turns the camera's world transform into a world-to-camera mapping, which the
        // projections below rely on.
        camTransform.invert();
        for (int i = 0; i < 6; i++) {
            if (BoatData.pending[i] && BoatData.computerDriven[i]) {
                // kartDirections is laid out as [playerIndex][6][3]: three floats per entry, six
                // entries per playerIndex.
                System.arraycopy(BoatData.kartDirections, (GameConfig.playerIndex * 6 + i) * 3, tmpVecB, 0, 3);
                GameConfig.laneLocked[i] = MathUtil.isRightOf(tmpVecB, tmpLocal);
            }
        }
        GameConfig.bossActive = Tower.active;
        if (GameConfig.bossActive) {
            GameConfig.bossHp = Tower.current.getRemaining();
            GameConfig.towerTeam = Tower.current.getTeam();

            // The index playerIndex * obstacleCount + kind uses the kind assigned from ParticleStore in
            // RaceInit.
            GameConfig.towerAhead = BoatData.obstacleInFront[GameConfig.playerIndex * BoatData.obstacleCount + Tower.current.getKind()];
            System.arraycopy(BoatData.obstacleDirections, (GameConfig.playerIndex * BoatData.obstacleCount + Tower.current.getKind()) * 3, tmpVecB, 0, 3);
            GameConfig.towerOnRight = MathUtil.isRightOf(tmpVecB, tmpLocal);
        }
        GameConfig.ready = Boat2.selected;
        if (GameConfig.ready) {
            tmpVecB[0] = BoatData.positions[GameConfig.playerIndex << 1];
            tmpVecB[1] = 0.0f;
            tmpVecB[2] = BoatData.positions[(GameConfig.playerIndex << 1) + 1];
            tmpVecC[0] = Boat2.current.getPosition(0);
            tmpVecC[1] = 0.0f;
            tmpVecC[2] = Boat2.current.getPosition(1);

            // tmpVecD = tmpVecC - tmpVecB (kart to flag), tmpVecA = tmpVecD normalised
            MathUtil.difference(tmpVecC, tmpVecB);
            System.arraycopy(MathUtil.result, 0, tmpVecD, 0, 3);

            // This length is kept in BoatData.flagDistance and later divides 1200 to give flagFrameSize.
            tmpDist = BoatData.flagDistance = MathUtil.vectorLength(tmpVecD);
            MathUtil.normalize(tmpVecD, tmpDist);
            System.arraycopy(MathUtil.result, 0, tmpVecA, 0, 3);

            dotValue = MathUtil.dot(tmpLocal, tmpVecA);
            BoatData.flagAlignment = dotValue;
            // A positive dot product means the direction lies within 90 degrees of the heading.
            GameConfig.needsReload = dotValue > 0.0f;
            GameConfig.isDirty = MathUtil.isRightOf(tmpVecA, tmpLocal);
        }
        if (GameConfig.ready) {
            // flagAlignment was set to dotValue a few lines above, so this tests the same frame's value
            // against 0.5.
            if (BoatData.flagAlignment > 0.5f) {
                GameConfig.isLoaded = true;
                tmpQuad[0] = Boat2.current.getPosition(0);
                tmpQuad[1] = 0.0f;
                tmpQuad[2] = Boat2.current.getPosition(1);
                tmpQuad[3] = 1.0f;
                // With w = 1 the translation applies. The perspective divide by z follows, with
                // screen x mirrored around centerX and screen y offset from centerY.
                camTransform.transform(tmpQuad);
                GameConfig.flagScreenY = GameScreen.centerY + (int) (tmpQuad[1] / tmpQuad[2] * scaleFactor);
                GameConfig.flagScreenX = GameScreen.centerX - (int) (tmpQuad[0] / tmpQuad[2] * scaleFactor);

                // This guards against division by zero. For example, flagDistance 40 gives flagFrameSize
                // 30.
                if (BoatData.flagDistance != 0.0f) {
                    GameConfig.flagFrameSize = (int) (1200.0f / BoatData.flagDistance);
                } else {
                    GameConfig.flagFrameSize = 0;
                }
            } else {
                GameConfig.isLoaded = false;
            }
        }
        GameConfig.objectsActive = FloatingObjects.active;
        if (FloatingObjects.active) {
            cachedCount = FloatingObjects.getCount();
            // Per-object flags are produced only when fewer than 4 objects remain after
            // arrivedCount. For example, count 10 with 7 arrived gives 3, so the flags are
            // produced.
            remaining = cachedCount - FloatingObjects.arrivedCount;
            fewRemaining = 4 > remaining;
            GameConfig.fewObjectsLeft = fewRemaining;
            if (fewRemaining) {
                // This copies count entries, so GameConfig.mask must be at least that long.
                System.arraycopy(FloatingObjects.inScene, 0, GameConfig.mask, 0, cachedCount);
                for (int i = 0; i < cachedCount; i++) {
                    if (FloatingObjects.inScene[i]) {
                        System.arraycopy(BoatData.objectDirections, i * 3, tmpVecB, 0, 3);
                        tmpDist = MathUtil.dot(tmpLocal, tmpVecB);
                        GameConfig.laneFlags[i] = tmpDist > 0.0f;
                        GameConfig.laneVisible[i] = MathUtil.isRightOf(tmpVecB, tmpLocal);
                    }
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            // The !(x < 0.5) form admits values of 0.5 and above, and also NaN.
            if (BoatData.pending[i] && BoatData.computerDriven[i] && !(BoatData.kartAlignments[GameConfig.playerIndex * 6 + i] < 0.5f)) {
                GameConfig.laneOpen[i] = true;
                tmpQuad[0] = BoatData.positions[i << 1];
                tmpQuad[1] = 0.0f;
                tmpQuad[2] = BoatData.positions[(i << 1) + 1];
                tmpQuad[3] = 1.0f;
                camTransform.transform(tmpQuad);
                GameConfig.laneMisses[i] = GameScreen.centerY + (int) (tmpQuad[1] / tmpQuad[2] * scaleFactor);
                GameConfig.laneHits[i] = GameScreen.centerX - (int) (tmpQuad[0] / tmpQuad[2] * scaleFactor);
                if (BoatData.kartDistances[GameConfig.playerIndex * 6 + i] != 0.0f) {
                    GameConfig.laneBonus[i] = (int) (1200.0f / BoatData.kartDistances[GameConfig.playerIndex * 6 + i]);
                } else {
                    GameConfig.laneBonus[i] = 0;
                }
            } else {
                GameConfig.laneOpen[i] = false;
            }
        }

        // tower projection
        if (Tower.active) {
            // The tower is projected only while its obstacleAlignments entry exceeds 0.5. Otherwise
            // bossLeaving is cleared and the previous screen values are left in place.
            if (BoatData.obstacleAlignments[GameConfig.playerIndex * BoatData.obstacleCount + Tower.current.getKind()] > 0.5f) {
                GameConfig.bossLeaving = true;
                tmpQuad[0] = Tower.current.getCoordinate(0);
                tmpQuad[1] = 0.0f;
                tmpQuad[2] = Tower.current.getCoordinate(1);
                tmpQuad[3] = 1.0f;
                camTransform.transform(tmpQuad);
                GameConfig.towerScreenY = GameScreen.centerY + (int) (tmpQuad[1] / tmpQuad[2] * scaleFactor);
                GameConfig.towerScreenX = GameScreen.centerX - (int) (tmpQuad[0] / tmpQuad[2] * scaleFactor);
                if (BoatData.distances[GameConfig.playerIndex * BoatData.obstacleCount + Tower.current.getKind()] != 0.0d) {
                    GameConfig.towerFrameSize = (int) (1200.0d / BoatData.distances[GameConfig.playerIndex * BoatData.obstacleCount + Tower.current.getKind()]);
                } else {
                    GameConfig.towerFrameSize = 0;
                }
            } else {
                GameConfig.bossLeaving = false;
            }
        }
    }
}
