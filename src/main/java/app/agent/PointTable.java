package app.agent;

/**
 * allocate must run before any accessor. Each row holds 2 positions, 4 rotations and 1 index. Calling
 * allocate again discards all stored values.
 */
public final class PointTable {

    private static float[][] positions;
    private static float[][] rotations;
    private static int[] indices;

    public static void setPosition(int row, int col, float value) {
        positions[row][col] = value;
    }

    public static float getPosition(int row, int col) {
        return positions[row][col];
    }

    public static void setRotation(int row, int col, float value) {
        rotations[row][col] = value;
    }

    public static float getRotation(int row, int col) {
        return rotations[row][col];
    }

    public static void setIndex(int row, int value) {
        indices[row] = value;
    }

    public static void allocate(int count) {
        positions = new float[count][2];
        rotations = new float[count][4];
        indices = new int[count];
    }
}
