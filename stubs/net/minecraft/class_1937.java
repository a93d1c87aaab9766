// Stand-in for Minecraft's World: keeps block states, block entities and entities by position.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936 {
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new ConcurrentHashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new ConcurrentHashMap<>();
    protected final List<class_1297> entities = new CopyOnWriteArrayList<>();

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.server = server;
        this.key = key;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        // Unset and out-of-height positions both give plain air, whereas Minecraft gives void air
        // outside the build height.
        return state == null ? class_2246.AIR.method_9564() : state;
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored: no neighbour updates, client sync or block callbacks happen,
        // unlike Minecraft.
        if (!method_24794(pos)) {
            return false;
        }
        class_2338 at = pos.method_10062();
        class_2680 old = method_8320(at);
        if (old == state) {
            return false;
        }
        if (state.method_26215() && state.method_26204() == class_2246.AIR) {
            blocks.remove(at);
        } else {
            blocks.put(at, state);
        }
        class_2586 blockEntity = blockEntities.get(at);
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(at);
            blockEntity = state.method_26204().createBlockEntity(at, state);
            if (blockEntity != null) {
                blockEntity.setWorld(this);
                blockEntities.put(at, blockEntity);
            }
        } else if (blockEntity != null) {
            blockEntity.setCachedState(state);
        }
        return true;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    @Override
    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, method_8320(pos).method_26227().method_15759(), 3);
    }

    @Override
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        class_2680 state = method_8320(pos);
        // Drop and breaker are ignored: nothing drops and no break effects play, unlike Minecraft.
        return !state.method_26215() && method_8652(pos, state.method_26227().method_15759(), 3);
    }

    /** Adds the entity to the world; Fabric's ENTITY_LOAD listeners hear of it. */
    public boolean method_8649(class_1297 entity) {
        entity.setWorld(this);
        entities.add(entity);
        if (this instanceof class_3218 serverWorld) {
            ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, serverWorld);
        }
        return true;
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public boolean method_24794(class_2338 pos) {
        return pos.method_10264() >= method_31607() && pos.method_10264() <= method_31600();
    }

    @Override
    public int method_31600() {
        // Fixed to the overworld's default limits here; Minecraft reads them from the dimension
        // type.
        return 319;
    }

    @Override
    public int method_31607() {
        return -64;
    }

    @Override
    public boolean method_8608() {
        return false;
    }

    @Override
    public boolean method_22340(class_2338 pos) {
        return true;
    }

    @Override
    public class_5455 method_30349() {
        return server.method_30611();
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + key.method_29177() + "]";
    }
}
