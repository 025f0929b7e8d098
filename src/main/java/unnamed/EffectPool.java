/*
 * Shows a short-lived marker model at the position of each boat slot flagged in BoatData.pending,
 * drawn from a fixed ring of 31 nodes. createPool loads one model and duplicates it, and
 * attachPool adds every node to GameScreen.world hidden. update runs each frame to spawn, shrink
 * and hide markers. clearPool detaches the nodes and zeroes all timers, so attachPool must run
 * again before the pool is reused.
 */
package unnamed;

import javax.microedition.m3g.Node;

import app.agent.BoatData;
import app.agent.GameScreen;

public final class EffectPool {

    // ========== Particle pool constants ==========
    private static final int MAX_EFFECT_COUNT = 31;
    /**
     * One cooldown timer per BoatData.pending slot; slot i reads its x and z from
     * BoatData.positions[2i] and [2i+1], with y fixed at 0.
     */
    private static final int NUM_PENDING_SLOTS = 6;
    /**
     * Lifetime of a marker and also the divisor for its scale, so the scale falls from 1 to 0 over
     * this span.
     */
    private static final int DURATION_MS = 1500;

    // ========== Pool state ==========
    /** 特殊效果的Node */
    private static Node[] effectNodes = new Node[MAX_EFFECT_COUNT];
    /** 特殊效果的活跃激活情况 */
    private static boolean[] effectActive = new boolean[MAX_EFFECT_COUNT];

    /**
     * Ring cursor: spawns take slots in order and wrap, so the 32nd spawn reuses the oldest slot
     * even if it is still showing.
     */
    private static int nextIndex;
    /** 特殊效果的消失时间 */
    private static long[] expireTimes = new long[MAX_EFFECT_COUNT];
    /** 对对象触发特殊效果进行计时 */
    private static long[] cooldownTimes = new long[NUM_PENDING_SLOTS];
    /** 实时记录游戏使用时间 */
    private static long currentTime;
    /** 当前特殊效果的缩放比例 */
    private static float effectScale;

    /**
     * 特殊效果对象池的创建和管理
     */
    public static void createPool() {
        // 创建第一个特殊效果的Node对象
        effectNodes[0] = NodeLoader.loadModel("oS01");
        // 构建特殊效果的Node对象池，最多31个
        for(int i = 1; i < MAX_EFFECT_COUNT; i++) {
            // Slots 1 to 30 are duplicates of slot 0, so createPool must finish before attachPool,
            // which touches every slot.
            effectNodes[i] = (Node) effectNodes[0].duplicate();
        }
    }

    /**
     * 特殊效果的初始化和渲染
     */
    public static void attachPool() {
        // 对特殊效果的Node对象初始化
        for(int i = 0; i < MAX_EFFECT_COUNT; i++) {
            // 1. 将创造好的特效Node对象添加进场景当中
            GameScreen.world.addChild(effectNodes[i]);

            // 2. 默认不渲染特殊效果
            effectNodes[i].setRenderingEnable(false);
        }
    }

    /**
     * 特殊效果的清理
     */
    public static void clearPool() {
        // 如果场景存在的话
        if (GameScreen.world != null) {
            // 重置下一个可用的特效索引
            nextIndex = 0;
            // 对特殊效果的Node对象池进行清理
            for (int i = 0; i < MAX_EFFECT_COUNT; i++) {
                expireTimes[i] = 0;
                // 1. 将场景当中对Node对象删除
                GameScreen.world.removeChild(effectNodes[i]);
                // 2. 渲染情况设置为“false”
                effectActive[i] = false;
            }

            // 达到触发特效情况进行重置
            for (int i = 0; i < NUM_PENDING_SLOTS; i++) {
                cooldownTimes[i] = 0;
            }
        }
    }

    /**
     * 达到特殊效果触发条件时，对对象的渲染和使用间隔进行初始化
     * 特殊效果逐渐消失的动画效果
     */
    public static void update() {
        // 记录当前的游戏时间
        long now = currentTime = GameClock.getGameTime();

        // 2. 对满足触发条件的船生成特殊效果
        for (int i = 0; i < NUM_PENDING_SLOTS; i++) {
            // The pending flag is not cleared here, so while it stays set the slot spawns a new
            // marker every 300 ms.
            if (BoatData.pending[i] && now > cooldownTimes[i]) {
                int freeIndex = nextIndex;
                int objIndex = i;
                // 获取当前触发特殊效果对象位置
                effectNodes[freeIndex].setTranslation(BoatData.positions[objIndex << 1],
                        0.0f, BoatData.positions[(objIndex << 1) + 1]);
                // 获取触发特效对象的缩放
                effectNodes[freeIndex].setScale(1.0f, 1.0f, 1.0f);
                // 若是触发时对象渲染的“false”
                if (!effectActive[freeIndex]) {
                    // 则渲染为"true", 提供特殊效果进行渲染
                    effectNodes[freeIndex].setRenderingEnable(true);
                    // When a still-active slot is reused, rendering is already on and only its
                    // position, scale and expiry restart.
                    effectActive[freeIndex] = true;
                }

                // 对新触发的特殊效果计算合适的触发间隔和使用间隔并记录
                cooldownTimes[i] = now + 300;
                expireTimes[nextIndex] = now + DURATION_MS;
                // Example: nextIndex 30 becomes 31 % 31 = 0, back to the first slot.
                nextIndex = ++nextIndex % MAX_EFFECT_COUNT;
            }
        }

        // 3. 超出使用间隔特殊效果自动消失
        for (int i = 0; i < MAX_EFFECT_COUNT; i++) {
            if (effectActive[i] && currentTime > expireTimes[i]) {
                effectNodes[i].setRenderingEnable(false);
                effectActive[i] = false;
            }
        }

        // 4. 在使用间隔内特殊效果自动缩小
        for (int i = 0; i < MAX_EFFECT_COUNT; i++) {
            if (effectActive[i]) {
                // Example: spawned at 1000 ms, the expiry is 2500; at 1750 the scale is 750 / 1500
                // = 0.5. The hide loop runs first, so an active slot never gets a negative scale.
                effectScale = (expireTimes[i] - currentTime) / (float) DURATION_MS;
                effectNodes[i].setScale(effectScale, effectScale, effectScale);
            }
        }

    }
}
