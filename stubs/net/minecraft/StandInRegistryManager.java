// Stand-in registry manager (no Minecraft counterpart of this name): the server's dynamic
// registries, here only enchantments, besides the static ones of class_7923.
package net.minecraft;

import java.util.Map;

public final class StandInRegistryManager implements class_5455.class_6890 {
    private final StandInRegistry<class_1887> enchantments = new StandInRegistry<>(class_7924.field_41265);
    private final Map<class_5321<?>, class_2378<?>> registries;

    public StandInRegistryManager() {
        enchantments.register(class_1893.field_9099.method_29177().toString(), new class_1887());
        registries = Map.of(class_7924.field_41265, enchantments, class_7924.field_41254, class_7923.field_41175,
                class_7924.field_41197, class_7923.field_41178);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (class_2378<E>) registry;
    }
}
