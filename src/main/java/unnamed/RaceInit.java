package unnamed;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

import app.agent.Agent;
import app.agent.Boat;
import app.agent.Boat2;
import app.agent.CameraRig;
import app.agent.GameConfig;
import app.agent.GameScreen;
import app.agent.Kart;
import app.agent.Minion;
import app.agent.Pickup;
import app.agent.Tower;
import app.agent.BoatData;
import app.agent.Turret;

/**
 * Level / session initialiser.
 * Handles world loading, node duplication for shared models,
 * and batch object creation.
 */
public final class RaceInit {

    /** Slot nodes: index 0 holds the base model, index i + 1 the model of slot i. */
    public static Node[] nodeCache = new Node[6];

    // ---------- helpers ----------

    /** Delegates to {@link TextureLoader#loadModels()}. */
    public static void loadWorld() {
        TextureLoader.loadModels();
    }

    // ---------- main game init ----------

    /**
     * Full game / level initialisation.
     * Resets the subsystems, creates a new world, loads and
     * duplicates the models and creates the karts.
     */
    public static void initGame() {

        // Every subsystem is reset before the world is replaced. Effects.resetEffects, for one,
        // removes its nodes from GameScreen.world, so it has to run while that field still refers
        // to the old world.
        BoatData.resetPending();
        TaskScheduler.clearAll();
        Kart.resetStatics();
        Boat.resetAll();
        Minion.reset();
        Agent.resetAll();
        Turret.resetAll();
        Pickup.resetAll();
        Effects.resetEffects();
        Tower.reset();
        Boat2.resetStatics();
        FloatingObjects.reset();
        EffectPool.clearPool();
        Debris.reset();
        GameConfig.resetState();
        CameraRig.stopShake();

        // Everything loaded or added from here on belongs to this new world.
        GameScreen.world = new World();

        SceneManager.loadWorld();
        SceneManager.initScene();

        // Both passes load only the first model of each name and duplicate it for later matches.
        // With names A, B, A, slot 2 receives a duplicate of slot 0's node. The search is
        // quadratic in the count.
        loadFloatingObjectNodes();
        loadEntityNodes();

        // load the tower model and register it with ParticleStore
        if (Tower.active) {
            String name = Tower.current.getName();
            Tower.current.setNode(NodeLoader.loadModel(name));
            Tower.current.enter();

            // The index returned here becomes the tower's kind. CameraUpdater later reads BoatData
            // arrays at playerIndex * obstacleCount + kind, so this must stay in step with those arrays.
            int idx = ParticleStore.add(1);
            Tower.current.setKind(idx);
            ParticleStore.setCoord(idx, 0, Tower.current.getCoordinate(0));
            ParticleStore.setCoord(idx, 1, Tower.current.getCoordinate(1));
            ParticleStore.setRadius(idx, Tower.current.getRadius());
            ParticleStore.setActive(idx, true);
        }

        if (Boat2.selected) {
            String name = Boat2.current.getName();
            Boat2.current.setNode(NodeLoader.loadModel(name));
            Boat2.current.attach();
        }

        // This fills nodeCache before the per-slot karts are created below.
        cloneTrackNodes();
        SceneManager.releaseWorld();
        new Kart();

        // playerNumber is 1-based and the kart index 0-based, so playerNumber 1 selects index 0.
        BoatData.currentIndex = GameConfig.playerNumber - 1;

        spawnVehicles();
    }

    // ---------- node cloning ----------

    /**
     * Loads each floating-object model, duplicating an earlier one
     * with the same name instead of loading it again.
     */
    private static void loadFloatingObjectNodes() {
        if (FloatingObjects.active) {
            int count = FloatingObjects.getCount();
            for (int i = 0; i < count; i++) {
                String name = FloatingObjects.getName(i);
                boolean reused = false;
                for (int j = 0; j < i; j++) {
                    if (FloatingObjects.getName(j).equals(name)) {
                        FloatingObjects.setNode(i, (Node) FloatingObjects.getNode(j).duplicate());
                        reused = true;
                        break;
                    }
                }
                if (!reused) {
                    FloatingObjects.setNode(i, NodeLoader.loadModel(name));
                }
            }
            FloatingObjects.placeNodes();
        }
    }

    /**
     * Loads each entity model, duplicating an earlier one with the
     * same name instead of loading it again.
     */
    private static void loadEntityNodes() {
        int count = EntityManager.getCount();
        for (int i = 0; i < count; i++) {
            String name = EntityManager.getName(i);
            boolean reused = false;
            for (int j = 0; j < i; j++) {
                if (EntityManager.getName(j).equals(name)) {
                    EntityManager.setNode(i, (Node) EntityManager.getNode(j).duplicate());
                    reused = true;
                    break;
                }
            }
            if (!reused) {
                EntityManager.setNode(i, NodeLoader.loadModel(name));
            }
        }
        EntityManager.attach();
    }

    /** Clones track-node models from {@link GameConfig}'s lookup list. */
    private static void cloneTrackNodes() {
        // The base model is always loaded, even when no slot names it. nodeCache holds 6 entries,
        // so GameConfig.aiKartCount may be at most 5.
        nodeCache[0] = NodeLoader.loadModel(GameConfig.saveName);
        int count = GameConfig.aiKartCount;
        for (int i = 0; i < count; i++) {
            // A slot named like the base duplicates the base. Otherwise it duplicates the earliest
            // earlier slot with the same name, and only a new name is loaded. With base K and
            // slots X, K, X, slot 1 duplicates nodeCache[0] and slot 2 duplicates nodeCache[1].
            if (GameConfig.slotName[i].equals(GameConfig.saveName)) {
                nodeCache[i + 1] = (Node) nodeCache[0].duplicate();
            } else {
                boolean reused = false;
                for (int j = 0; j < i; j++) {
                    if (GameConfig.slotName[j].equals(GameConfig.slotName[i])) {
                        nodeCache[i + 1] = (Node) nodeCache[j + 1].duplicate();
                        reused = true;
                        break;
                    }
                }
                if (!reused) {
                    nodeCache[i + 1] = NodeLoader.loadModel(GameConfig.slotName[i]);
                }
            }
        }
    }

    /** Creates one {@link Kart} per slot. */
    private static void spawnVehicles() {
        // A count of zero creates no karts.
        int kartCount = GameConfig.aiKartCount;
        for (int i = 0; i < kartCount; i++) {
            new Kart(i);
        }
    }

    // ---------- per-category loaders ----------

    /** Loads the oT01 model for {@link Boat} and duplicates it into the other slots. */
    public static void loadTileNodes() {
        // Each of the 6 slots gets its own node: slot 0 is the loaded model and slots 1 to 5 are
        // duplicates. This has to run before createTileObjects, which reads these nodes.
        Boat.nodes[0] = NodeLoader.loadModel("oT01");
        for (int i = 1; i < 6; i++) {
            Boat.nodes[i] = (Node) Boat.nodes[0].duplicate();
        }
    }

    /** Loads the oR01 model for {@link Minion} and duplicates it into the other slots. */
    public static void loadRoadNodes() {
        Minion.nodes[0] = NodeLoader.loadModel("oR01");
        for (int i = 1; i < 6; i++) {
            Minion.nodes[i] = (Node) Minion.nodes[0].duplicate();
        }
    }

    /** Loads the oT01 model for {@link Agent} and duplicates it into the other slots. */
    public static void loadAltTileNodes() {
        // This loads the same resource as loadTileNodes, but separately, so Agent and Boat do not
        // share node instances.
        Agent.nodes[0] = NodeLoader.loadModel("oT01");
        for (int i = 1; i < 6; i++) {
            Agent.nodes[i] = (Node) Agent.nodes[0].duplicate();
        }
    }

    /** Loads the oR01 model for {@link Turret} and duplicates it into the other slots. */
    public static void loadDecalNodes() {
        Turret.nodes[0] = NodeLoader.loadModel("oR01");
        for (int i = 1; i < 6; i++) {
            Turret.nodes[i] = (Node) Turret.nodes[0].duplicate();
        }
    }

    /** Loads the oM01 model for {@link Pickup} and duplicates it into the other slots. */
    public static void loadMarkerNodes() {
        Pickup.nodes[0] = NodeLoader.loadModel("oM01");
        for (int i = 1; i < 6; i++) {
            Pickup.nodes[i] = (Node) Pickup.nodes[0].duplicate();
        }
    }

    /** Loads the effect meshes for the effects pool and creates its sprites. */
    public static void loadEffectNodes() {
        // puff mesh (oE01)
        Effects.puffNodes[0] = NodeLoader.loadModel("oE01");
        // Five nodes per effect kind, matching the ring size of 5 used by the emit methods.
        for (int i = 1; i < 5; i++) {
            Effects.puffNodes[i] = (Node) Effects.puffNodes[0].duplicate();
        }
        // skid mesh (oE02)
        Effects.skidNodes[0] = NodeLoader.loadModel("oE02");
        for (int i = 1; i < 5; i++) {
            Effects.skidNodes[i] = (Node) Effects.skidNodes[0].duplicate();
        }
        // dust mesh (oE03)
        Effects.dustNodes[0] = NodeLoader.loadModel("oE03");
        for (int i = 1; i < 5; i++) {
            Effects.dustNodes[i] = (Node) Effects.dustNodes[0].duplicate();
        }

        Effects.initSprites();
    }

    // ---------- per-category creators (pool construction) ----------

    /** Instantiates all 6 {@link Boat} entities. */
    public static void createTileObjects() {
        // This reads Boat.nodes[i], so loadTileNodes must have run first.
        for (int i = 0; i < 6; i++) {
            Boat.pool[i] = new Boat(Boat.nodes[i], i);
        }
    }

    /** Instantiates all 6 {@link Minion} entities. */
    public static void createRoadObjects() {
        for (int i = 0; i < 6; i++) {
            Minion.pool[i] = new Minion(Minion.nodes[i], i);
        }
    }

    /** Instantiates all 6 {@link Agent} entities. */
    public static void createAltTileObjects() {
        for (int i = 0; i < 6; i++) {
            Agent.agents[i] = new Agent(Agent.nodes[i], i);
        }
    }

    /** Instantiates all 6 {@link Turret} entities. */
    public static void createDecalObjects() {
        for (int i = 0; i < 6; i++) {
            Turret.pool[i] = new Turret(Turret.nodes[i], i);
        }
    }

    /** Instantiates all 6 {@link Pickup} entities. */
    public static void createMarkerObjects() {
        for (int i = 0; i < 6; i++) {
            Pickup.tokens[i] = new Pickup(Pickup.nodes[i], i);
        }
    }
}
