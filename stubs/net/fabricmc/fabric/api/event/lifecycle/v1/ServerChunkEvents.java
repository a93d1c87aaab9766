// Stand-in for Fabric API's ServerChunkEvents: chunk generation callback.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class ServerChunkEvents {
    public static final Event<Generate> CHUNK_GENERATE = EventFactory.createArrayBacked(Generate.class, listeners -> (world, chunk) -> {
        for (Generate listener : listeners) {
            listener.onChunkGenerate(world, chunk);
        }
    });

    private ServerChunkEvents() {
    }

    public interface Generate {
        void onChunkGenerate(class_3218 world, class_2818 chunk);
    }
}
