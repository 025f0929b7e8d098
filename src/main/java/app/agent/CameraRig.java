package app.agent;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

import unnamed.GameClock;
import unnamed.MathUtil;

/**
 * Follow camera that eases toward cameraTransform every update, or switches to a fixed overhead
 * view while overhead is set.
 */
public final class CameraRig {

    public static Camera camera;
    private static Transform easedTransform = new Transform();
    private static Transform tmpTransform;
    public static Transform cameraTransform;
    private static Transform baseTransform;
    private static float[] tmpPos = new float[4];
    private static float[] tmpLocal = new float[4];
    public static float smoothing = 1.0F;
    private static float[] currentMatrix = new float[16];
    private static float[] blendedMatrix = new float[16];
    private static float[] deltaMatrix = new float[16];
    private static long shakeStart = 0L;
    private static boolean shaking = false;
    private static float[] shakeAxis = new float[3];
    private static float shakeAngle = 0.0F;

    public static boolean overhead = false;

    static {
        easedTransform.setIdentity();
        cameraTransform = new Transform();
        tmpTransform = new Transform();
        baseTransform = new Transform();
    }

    public static void fetchCameraTransform(Transform out) {
        camera.getCompositeTransform(out);
    }

    public static void updateCamera() {
        if (!overhead) {
            // easedTransform accumulates the blend, moving 1/8 of the gap per call, so it holds
            // the eased orientation rather than an identity after the first update.
            smoothTransform(easedTransform, 8);

            // Offset (0, 5, 16) is rotated by the eased orientation, then x and z are added to the
            // boat position. The height comes from the offset alone.
            tmpLocal[0] = 0.0F;
            tmpLocal[1] = 5.0F;
            tmpLocal[2] = 16.0F;
            tmpLocal[3] = 1.0F;
            easedTransform.transform(tmpLocal);

            tmpPos[0] = BoatData.positions[0] + tmpLocal[0];
            tmpPos[1] = tmpLocal[1];
            tmpPos[2] = BoatData.positions[1] + tmpLocal[2];

            camera.setTranslation(tmpPos[0], tmpPos[1], tmpPos[2]);
            // Clears the overhead view's pitch, so only the eased transform below turns the camera.
            camera.setOrientation(0.0F, 0.0F, 0.0F, 0.0F);

            // Moves a further half of the remaining gap on top of the eased transform.
            // setTransform sets the matrix part, which applies together with the translation
            // above.
            smoothTransform(baseTransform, 2);

            if (shaking) {
                // Shake ends 1000 ms after it started, and that last frame is still shaken.
                if (shakeStart + 1000L < GameClock.getGameTime()) {
                    shaking = false;
                }

                shakeAxis[0] = MathUtil.nextInt(5) + 0.5F;
                shakeAxis[1] = MathUtil.nextInt(5) + 0.5F;
                shakeAxis[2] = MathUtil.nextInt(5) + 0.5F;
                shakeAngle = MathUtil.nextInt(5);

                tmpTransform.set(baseTransform);
                tmpTransform.postRotate(shakeAngle, shakeAxis[0], shakeAxis[1], shakeAxis[2]);
                camera.setTransform(tmpTransform);
            } else {
                camera.setTransform(baseTransform);
            }
        } else {
            // Fixed view 300 units above the origin, pitched -90 degrees about x to look straight
            // down.
            camera.setTranslation(0.0F, 300.0F, 0.0F);
            camera.setOrientation(-90.0F, 1.0F, 0.0F, 0.0F);
        }
    }

    // moves the first 12 matrix entries a fraction of the way towards cameraTransform
    private static void smoothTransform(Transform out, int divisor) {
        cameraTransform.get(currentMatrix);
        easedTransform.get(blendedMatrix);

        // Only the top three rows are blended, so the bottom row stays as read from
        // easedTransform. With divisor 8 and smoothing 1, each call closes 1/8 of the gap.
        for (int i = 0; i < 12; i++) {
            deltaMatrix[i] = currentMatrix[i] - blendedMatrix[i];
            blendedMatrix[i] += deltaMatrix[i] / divisor * smoothing;
        }

        out.set(blendedMatrix);
    }

    public static void startShake() {
        // Calling it again while shaking does not extend the shake.
        if (!shaking) {
            shakeStart = GameClock.getGameTime();
            shaking = true;
        }
    }

    public static void stopShake() {
        shakeStart = 0L;
        shaking = false;
    }
}
