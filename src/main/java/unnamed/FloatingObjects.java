/*
 * Tracks the level's floating objects against the current boat and decides the level outcome. init
 * sizes every array and the GameConfig flag arrays from the object count. The setters then fill
 * names, nodes, positions and radii, and placeNodes classifies each object by name and adds it to
 * GameScreen.world. update runs each frame: it writes each object's distance and unit direction
 * into BoatData, removes objects the boat reaches and animates the rest. It ends the level on the
 * last arrival or once the deadline passes.
 */
package unnamed;

import javax.microedition.m3g.Node;

import app.agent.BoatData;
import app.agent.GameConfig;
import app.agent.GameScreen;

/**
 * Floating objects tracked against the boat. Each is removed once the boat comes within its
 * radius, and removing the last one sets levelWon.
 */
public final class FloatingObjects {

    // ========== Active flag ==========
    // 初始化漂浮物后为true
    public static boolean active;

    // ========== Object data arrays ==========
    // 漂浮物数量
    private static int count;
    // 漂浮物名称
    private static String[] nodeNames;
    // 漂浮物节点
    private static Node[] nodes;
    // 水面漂浮物坐标位置 ====> (x, z)
    private static float[] nodePositions;
    // 漂浮物达到的半径
    private static float[] arrivalRadii;
    // 漂浮物的类型
    // 类型：1 —— 上下漂浮
    //      2 —— 前后摇摆
    private static int[] nodeTypes;
    // 漂浮物是否在场景中
    public static boolean[] inScene;
    // 是否向上移动
    private static boolean[] movingUp;
    // 漂浮动画所需要的数据：
    // 漂浮物类型是 —— 1 时，存储y坐标值；类型是2时，存储旋转角度值
    private static float[] nodeOffsets;

    // ========== Arrival tracking ==========
    // 当前漂浮物到小船的距离
    private static float distance;
    /**
     * Number of objects removed by arrival; reaching count means every object was reached.
     */
    public static int arrivedCount;

    // ========== Movement speed ==========
    public static float speed;

    // ========== Temporary calculation variables ==========
    private static float dx;
    /**
     * Holds the difference in the second position component, which placeNodes uses as z.
     */
    private static float dy;
    private static float dist;

    // ========== Static array getters ==========
    public static int getCount() {
        return count;
    }

    public static String getName(int i) {
        return nodeNames[i];
    }

    public static void setName(int i, String name) {
        nodeNames[i] = name;
    }

    // ========== Static array setters ==========
    public static void setNode(int i, Node node) {
        // placeNodes dereferences every node and name, so all indices below count must be set
        // before it runs.
        nodes[i] = node;
    }

    public static Node getNode(int i) {
        return nodes[i];
    }

    public static void setPosition(int i, int index, float val) {
        // Positions are interleaved pairs: index 0 is x and 1 is z, so object 3's z sits at
        // element 7.
        nodePositions[(i << 1) + index] = val;
    }

    private static float getPosition(int i, int index) {
        return nodePositions[(i << 1) + index];
    }

    public static void setArrivalRadius(int i, float radius) {
        arrivalRadii[i] = radius;
    }

    // ========== Initialization ==========
    /**
     * 对浮动物数组分配空间，悬浮物设置为true
     * @param count0 悬浮物数量
     */
    public static void init(int count0) {
        // A count of zero or less leaves active, count and the arrays as they were.
        if (count0 > 0) {
            active = true;
            count = count0;
            arrivedCount = 0;
            //分配内存
            if (count > 0) {
                nodeNames = new String[count];
                nodes = new Node[count];
                nodePositions = new float[count << 1];
                arrivalRadii = new float[count];
                inScene = new boolean[count];
                nodeTypes = new int[count];
                movingUp = new boolean[count];
                nodeOffsets = new float[count];
            }
        }

        // 开启悬浮物的时候，为每个悬浮物分配对应的标志数组
        if (active) {
            // One flag per object in each GameConfig array, allocated fresh so values from an
            // earlier level are dropped.
            GameConfig.mask = new boolean[count];
            GameConfig.laneFlags = new boolean[count];
            GameConfig.laneVisible = new boolean[count];
        }
    }


    // 对悬浮物的类型、方向、放置到世界中进行相关的操作
    public static void placeNodes() {
        // 对每一个漂浮物进行分类
        for (int i = 0; i < count; i++) {
            int i1 = i;
            // 以水面名称来进行水面浮动模块分类
            if (nodeNames[i1].equals("oM01") || nodeNames[i1].equals("oA01") || nodeNames[i1].equals("oA02")) {
                // Names other than these four keep type 0, which matches no case here or in
                // update, so those objects stay still.
                nodeTypes[i1] = 1;
            } else if (nodeNames[i1].equals("oP01")) {
                nodeTypes[i1] = 2;
            }

            // 随机选择漂浮物的初始方向
            switch (nodeTypes[i1]) {
                case 1:
                    // 水面上下浮动
                    movingUp[i1] = MathUtil.nextInt(2) == 1;
                    break;
                case 2:
                    // 水面前后摇摆
                    movingUp[i1] = MathUtil.nextInt(2) == 1;
                    break;
            }

            // 设置漂浮物的位置
            Node node;
            (node = nodes[i]).setTranslation(getPosition(i, 0), 0f, getPosition(i, 1));
            // 将管理的所有漂浮物添加到世界当中
            GameScreen.world.addChild(node);
            // Only objects marked in scene are measured, animated or removed by update.
            inScene[i] = true;
        }
    }

    // ========== Update ==========
    /**
     * 每帧更新所有在场景中的浮动对象：
     * 1. 计算其与小船的距离和方向向量并记录
     * 2. 小船到达时将其移出场景
     * 3. 否则根据浮动类型（垂直浮动/水平摇摆）更新物体位置或旋转
     */
    public static void update() {
        // 遍历所有浮动对象，更新位置和状态
        for (int i = 0; i < count; i++) {
            if (inScene[i]) {

                // 以小船为原点计算浮动物体的距离
                int b1 = BoatData.currentIndex;
                // BoatData.currentIndex selects which boat's position pair is measured against.
                int i1 = i;
                dx = (getPosition(i, 0) - BoatData.positions[b1 << 1]);
                dy = (getPosition(i1, 1) - BoatData.positions[(b1 << 1) + 1]);
                dist = (float) Math.sqrt(dx * dx + dy * dy);
                // 计算小船到漂浮物的方向向量并保存
                BoatData.objectDirections[i1 * 3] = dx / dist;
                BoatData.objectDirections[i1 * 3 + 1] = 0;
                BoatData.objectDirections[i1 * 3 + 2] = dy / dist;
                // 记录距离
                distance = dist;
                BoatData.objectDistances[i] = distance;

                // 小船到达漂浮物时将其移出场景
                if (distance < arrivalRadii[i]) {
                    arrivedCount++;
                    GameScreen.world.removeChild(nodes[i]);
                    inScene[i] = false;
                    // Only the arrival that brings arrivedCount up to count wins the level.
                    if (count == arrivedCount) {
                        GameConfig.levelWon = true;
                        GameConfig.levelEnded = true;
                    }
                } else {
                    int i2 = i;
                    switch (nodeTypes[i2]) {
                        case 1: {
                            // 水面漂浮物上下浮动逻辑
                            // 求漂浮物相对海平面的高度
                            int i3 = i2;
                            // With speed 1 the offset moves 0.2 per frame until it passes 1.0,
                            // then falls until it passes -1.0, so it can overshoot a bound by one
                            // step.
                            if (nodeOffsets[i3] > 1.0f) {
                                movingUp[i3] = false;
                            } else if (nodeOffsets[i3] < -1.0f) {
                                movingUp[i3] = true;
                            }
                            if (movingUp[i3]) {
                                nodeOffsets[i3] += 0.2f * speed;
                            } else {
                                nodeOffsets[i3] -= 0.2f * speed;
                            }
                            nodes[i3].setTranslation(getPosition(i3, 0), nodeOffsets[i3], getPosition(i3, 1));
                            break;
                        }
                        case 2: {
                            // 水面漂浮物前后摇摆逻辑
                            // 当摇摆物达到最大角度的时候就向另一个方向摇摆
                            int i3 = i2;
                            if (nodeOffsets[i3] > 90.0f) {
                                // Here movingUp true decreases the angle. Above 90 degrees it
                                // turns back down and below -90 it climbs again, at 5 * speed
                                // degrees per frame.
                                movingUp[i3] = true;
                            } else if (nodeOffsets[i3] < -90.0f) {
                                movingUp[i3] = false;
                            }
                            if (movingUp[i3]) {
                                nodeOffsets[i3] -= 5.0f * speed;
                            } else {
                                nodeOffsets[i3] += 5.0f * speed;
                            }
                            // Rotation is about the x axis; the translation set in placeNodes is
                            // left unchanged.
                            nodes[i3].setOrientation(nodeOffsets[i3], 1.0f, 0.0f, 0.0f);
                            break;
                        }
                    }
                }
            }
        }
        // Runs every frame: while objects remain and the deadline has passed, levelWon is cleared.
        if (count != arrivedCount && GameClock.getGameTime() > GameConfig.deadline) {
            // If the last object is reached in the same frame, count equals arrivedCount and this
            // branch does not override the win.
            GameConfig.levelWon = false;
            GameConfig.levelEnded = true;
        }
    }

    // 场景漂浮物回到初始化
    public static void reset() {
        // Only active and count are cleared; with count 0 the loops in placeNodes and update do
        // nothing, and the arrays stay allocated until the next init replaces them.
        active = false;
        count = 0;
    }
}
