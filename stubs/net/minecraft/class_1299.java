// Stand-in for Minecraft's EntityType: registered entity kinds that can create and load entities.
package net.minecraft;

import java.util.UUID;
import java.util.function.Function;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_3222> PLAYER = register("player", null);
    public static final class_1299<class_1542> ITEM = register("item", class_1542::new);
    public static final class_1299<class_1540> FALLING_BLOCK = register("falling_block", class_1540::new);
    public static final class_1299<class_1541> TNT = register("tnt", class_1541::new);
    public static final class_1299<class_1701> TNT_MINECART = register("tnt_minecart", class_1701::new);
    public static final class_1299<class_1538> LIGHTNING_BOLT = register("lightning_bolt", class_1538::new);
    public static final class_1299<class_1533> ITEM_FRAME = register("item_frame", class_1533::new);
    public static final class_1299<class_1533> GLOW_ITEM_FRAME =
            register("glow_item_frame", world -> new class_1533(class_1299.GLOW_ITEM_FRAME, world));
    public static final class_1299<class_1534> PAINTING = register("painting", class_1534::new);
    public static final class_1299<class_1531> ARMOR_STAND = register("armor_stand", class_1531::new);
    public static final class_1299<class_1511> END_CRYSTAL = register("end_crystal", class_1511::new);
    public static final class_1299<class_1665> ARROW = register("arrow", class_1665::new);
    public static final class_1299<class_1686> SPLASH_POTION = register("splash_potion", class_1686::new);
    public static final class_1299<class_1687> WITHER_SKULL = register("wither_skull", class_1687::new);
    public static final class_1299<class_3855> FIREBALL = register("fireball", class_3855::new);
    public static final class_1299<class_1548> CREEPER = register("creeper", class_1548::new);
    public static final class_1299<class_1560> ENDERMAN = register("enderman", class_1560::new);
    public static final class_1299<class_1528> WITHER = register("wither", class_1528::new);
    public static final class_1299<class_1510> ENDER_DRAGON = register("ender_dragon", class_1510::new);
    public static final class_1299<class_1584> RAVAGER = register("ravager", class_1584::new);
    public static final class_1299<class_1642> ZOMBIE = register("zombie", class_1642::new);
    public static final class_1299<class_1614> SILVERFISH = register("silverfish", class_1614::new);
    public static final class_1299<class_1571> GHAST = register("ghast", class_1571::new);
    public static final class_1299<class_1452> PIG = register("pig", class_1452::new);
    public static final class_1299<class_1646> VILLAGER = register("villager", class_1646::new);
    public static final class_1299<class_1473> SNOW_GOLEM = register("snow_golem", class_1473::new);
    public static final class_1299<class_1481> TURTLE = register("turtle", class_1481::new);
    public static final class_1299<class_4019> FOX = register("fox", class_4019::new);
    public static final class_1299<class_7298> ALLAY = register("allay", class_7298::new);
    public static final class_1299<class_11573> COPPER_GOLEM = register("copper_golem", class_11573::new);

    private final Function<class_1937, T> factory;

    public class_1299(Function<class_1937, T> factory) {
        this.factory = factory;
    }

    static <T extends class_1297> class_1299<T> register(String id, Function<class_1937, T> factory) {
        return class_7923.field_41177.register("minecraft:" + id, new class_1299<>(factory));
    }

    /** A new entity of this type in the world, or null for types that cannot be created alone. */
    public T create(class_1937 world) {
        return factory == null ? null : factory.apply(world);
    }

    /** loadEntityWithPassengers: the type comes from the saved "id"; passengers are not kept here. */
    public static class_1297 method_17842(class_2487 nbt, class_1937 world, Function<class_1297, class_1297> after) {
        class_1297 entity = load(null, nbt, world);
        return entity == null ? null : after.apply(entity);
    }

    /** loadEntityWithPassengers (1.21.11): the given type is used when the data names none. */
    public static class_1297 method_72386(class_1299<?> type, class_2487 nbt, class_1937 world, class_3730 reason, class_12259 processor) {
        class_1297 entity = load(type, nbt, world);
        return entity == null ? null : processor.process(entity);
    }

    /** Creates the entity and reads back what its save wrote; it is not added to the world. */
    private static class_1297 load(class_1299<?> fallback, class_2487 nbt, class_1937 world) {
        // Unlike the game, which reads the entity back through its own data loading, only the
        // fixed keys that class_1297 and class_1309 write are restored here, plus whatever a
        // DataReader takes.
        class_1299<?> type = nbt.method_10558("id").map(class_2960::method_12829).map(class_7923.field_41177::get).orElse(fallback);
        class_1297 entity = type == null ? null : type.create(world);
        if (entity == null) {
            return null;
        }
        nbt.method_10558("UUID").map(UUID::fromString).ifPresent(entity::setUuid);
        entity.setPosition(nbt.method_10574("x").orElse(0.0), nbt.method_10574("y").orElse(0.0), nbt.method_10574("z").orElse(0.0));
        entity.setRotation(nbt.method_10583("yaw").orElse(0.0F), nbt.method_10583("pitch").orElse(0.0F));
        nbt.method_10558("CustomName").ifPresent(name -> entity.setCustomName(class_2561.method_43470(name),
                nbt.method_10577("CustomNameVisible").orElse(false)));
        if (entity instanceof class_1309 living) {
            nbt.method_10583("Health").ifPresent(living::setHealth);
        }
        if (entity instanceof DataReader reader) {
            reader.readData(nbt);
        }
        return entity;
    }

    /** Entities whose save adds data of their own; the loader hands the saved compound back to them. */
    interface DataReader {
        void readData(class_2487 nbt);
    }

    /** Writes a stack as the game's saves hold it (id and count); empty stacks are left out. */
    static void writeStack(class_11372 view, String key, class_1799 stack) {
        if (!stack.method_7960()) {
            class_11372 item = view.get(key);
            item.putString("id", String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
            item.putInt("count", stack.method_7947());
        }
    }

    static class_1799 readStack(class_2487 nbt, String key) {
        class_2487 item = nbt.method_10562(key).orElse(null);
        class_1792 type = item == null ? null : item.method_10558("id").map(class_2960::method_12829).map(class_7923.field_41178::get).orElse(null);
        return type == null ? class_1799.field_8037 : new class_1799(type, item.method_10550("count").orElse(1));
    }

    /** The six equipment slots under "equipment", keyed by slot name. */
    static void writeEquipment(class_1309 entity, class_11372 view) {
        class_11372 equipment = view.get("equipment");
        for (class_1304 slot : class_1304.values()) {
            writeStack(equipment, slot.method_5923(), entity.method_6118(slot));
        }
    }

    static void readEquipment(class_1309 entity, class_2487 nbt) {
        class_2487 equipment = nbt.method_10562("equipment").orElse(null);
        if (equipment != null) {
            for (class_1304 slot : class_1304.values()) {
                entity.equipStack(slot, readStack(equipment, slot.method_5923()));
            }
        }
    }
}
