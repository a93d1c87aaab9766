/*
 * Implements the version adapter for Minecraft builds where method and field names differ,
 * resolving "intermediary" names to runtime names through Fabric's MappingResolver and then
 * calling them by reflection. Where two build lines disagree, the newer signature or class is
 * usually tried first and the older one second; for entity save and load the older signature is
 * tried first. Reflective and runtime failures are caught and turned into false, null, an empty
 * string or the unchanged style, so callers must handle those results. Interaction results are
 * looked up on first use and kept in volatile fields that later calls read. equippableSlot always
 * returns null and captureShelfInteraction always returns false in this class.
 */
package net.coreprotect.fabric.adapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.network.CoreProtectPayloads;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3965;
import net.minecraft.class_6862;

/**
 * Base Fabric adapter.
 */
public class FabricAdapter implements FabricVersionAdapter {
    /**
     * Namespace passed to every MappingResolver lookup, so all names below are given in
     * intermediary form.
     */
    private static final String INTERMEDIARY = "intermediary";
    private static final String INTERACTION_RESULT = "net.minecraft.class_1269";
    private static final String ENTITY = "net.minecraft.class_1297";
    private static final String ENTITY_TYPE = "net.minecraft.class_1299";
    private static final String COMMAND_SOURCE_STACK = "net.minecraft.class_2168";
    /**
     * The nested type after '$' is looked up as its own class, both for class loading and as a
     * field owner.
     */
    private static final String CLICK_EVENT_ACTION = "net.minecraft.class_2558$class_2559";
    private static final String HOVER_EVENT_ACTION = "net.minecraft.class_2568$class_5247";

    private final FabricVersion minecraftVersion;
    /**
     * Lazily filled caches; a null lookup stays null and is retried on the next call, and two
     * threads racing on a cold cache both resolve and store.
     */
    private volatile class_1269 interactionPass;
    private volatile class_1269 interactionSuccess;
    private volatile class_1269 interactionAnySuccess;

    public FabricAdapter(FabricVersion minecraftVersion) {
        // Null becomes UNKNOWN, so minecraftVersion() never returns null.
        this.minecraftVersion = minecraftVersion == null ? FabricVersion.UNKNOWN : minecraftVersion;
    }

    @Override
    public FabricVersion minecraftVersion() {
        return minecraftVersion;
    }

    @Override
    public boolean hasPermission(class_2168 source, class_2960 identifier, boolean defaultValue) {
        // The identifier is checked only for null and is never consulted; with both present, a
        // true defaultValue short-circuits and a false one falls to the gamemaster check.
        if (source == null || identifier == null) {
            return defaultValue;
        }

        return defaultValue || hasGamemasterPermission(source);
    }

    @Override
    public boolean hasGamemasterPermission(class_2168 source) {
        if (source == null) {
            return false;
        }

        try {
            // The method is mapped and looked up on every call, and the int 2 is passed as its
            // only argument.
            Method method = class_2168.class.getMethod(mapMethod(COMMAND_SOURCE_STACK, "method_9259", "(I)Z"), int.class);
            Object result = method.invoke(source, 2);
            // Only a Boolean true grants; a missing method or a thrown exception denies.
            return result instanceof Boolean allowed && allowed;
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    @Override
    public String worldName(class_1937 level) {
        // A null level gives the empty string; otherwise this is the text form of the identifier
        // reached through method_27983().method_29177().
        return level == null ? "" : level.method_27983().method_29177().toString();
    }

    @Override
    public String blockStateProperties(class_2680 state) {
        if (state == null) {
            return "";
        }

        // Blank tokens are dropped, the rest sorted lexically and comma-joined, so property order
        // never changes the output; for example tokens waterlogged=false and facing=north give
        // "facing=north,waterlogged=false", and a state with no properties gives "".
        return state.method_28501().stream()
            .map(property -> propertyToken(state, property))
            .filter(token -> !token.isBlank())
            .sorted()
            .reduce((left, right) -> left + "," + right)
            .orElse("");
    }

    @Override
    public void registerPayloadTypes() {
        // The handshake request is registered client-to-server; the handshake response and data
        // payloads are registered server-to-client.
        PayloadTypeRegistry.playC2S().register(CoreProtectPayloads.HandshakeRequestPayload.TYPE,
            CoreProtectPayloads.HandshakeRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CoreProtectPayloads.HandshakeResponsePayload.TYPE,
            CoreProtectPayloads.HandshakeResponsePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CoreProtectPayloads.DataPayload.TYPE,
            CoreProtectPayloads.DataPayload.CODEC);
    }

    @Override
    public void registerMobConversionEvent() {
        try {
            // Every part of the lookup is reflective, so if the class, field or method is absent
            // the catch below skips registration instead of failing at link time.
            Class<?> eventsClass = Class.forName(
                "net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents");
            Object event = eventsClass.getField("MOB_CONVERSION").get(null);
            Class<?> callbackClass = Class.forName(
                "net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents$MobConversion");
            Object listener = Proxy.newProxyInstance(
                callbackClass.getClassLoader(),
                new Class<?>[] { callbackClass },
                (proxy, method, args) -> {
                    // Only onConversion with two class_1308 arguments is forwarded; every other
                    // call on the proxy returns null.
                    if (method.getName().equals("onConversion") && args != null && args.length >= 2
                        && args[0] instanceof class_1308 previous && args[1] instanceof class_1308 converted) {
                        FabricEntityEvents.mobConversion(previous, converted);
                    }
                    return null;
                });
            // Registration goes through Event.register(Object) because the callback type is known
            // only at runtime.
            Method register = Class.forName("net.fabricmc.fabric.api.event.Event").getMethod("register", Object.class);
            register.invoke(event, listener);
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            // Event not available at runtime; registration is skipped.
        }
    }

    @Override
    public int chunkX(class_1923 pos) {
        // A null position gives 0, which cannot be told apart from a real chunk coordinate of 0.
        return pos == null ? 0 : pos.field_9181;
    }

    @Override
    public int chunkZ(class_1923 pos) {
        return pos == null ? 0 : pos.field_9180;
    }

    @Override
    public Iterable<class_1767> dyeColors() {
        // Immutable list of the enum constants in declaration order.
        return List.of(class_1767.values());
    }

    @Override
    public class_6862<class_2248> bambooPlantableBlockTag() {
        return class_3481.field_15497;
    }

    @Override
    public class_1269 interactionPass() {
        // The volatile field is read once into a local so the null check and the return see the
        // same value.
        class_1269 cached = interactionPass;
        if (cached != null) {
            return cached;
        }

        // The descriptors are tried in order: the nested class_1269$class_9859 type first, then
        // class_1269 itself.
        class_1269 resolved = interactionField("field_5811", "Lnet/minecraft/class_1269$class_9859;", "Lnet/minecraft/class_1269;");
        interactionPass = resolved;
        return resolved;
    }

    @Override
    public class_1269 interactionSuccess() {
        class_1269 cached = interactionSuccess;
        if (cached != null) {
            return cached;
        }

        // field_52422 is tried first; if it does not resolve, field_5812 becomes the success value
        // instead.
        class_1269 resolved = interactionField("field_52422", "Lnet/minecraft/class_1269$class_9860;");
        if (resolved == null) {
            resolved = interactionField("field_5812", "Lnet/minecraft/class_1269;");
        }
        interactionSuccess = resolved;
        return resolved;
    }

    @Override
    public boolean isInteractionPass(class_1269 result) {
        // Compared by identity, since the resolved constants are singletons read from static
        // fields or enum constants.
        return result != null && result == interactionPass();
    }

    @Override
    public boolean isInteractionSuccess(class_1269 result) {
        // A pass result never counts as success, even if both lookups resolve to the same object.
        if (result == null || result == interactionPass()) {
            return false;
        }

        class_1269 serverSuccess = interactionSuccess();
        if (result == serverSuccess) {
            return true;
        }

        class_1269 cached = interactionAnySuccess;
        if (cached == null) {
            // field_5812 is cached apart from interactionSuccess, so when field_52422 exists both
            // it and field_5812 count as success; when only field_5812 exists both caches hold the
            // same value.
            cached = interactionField("field_5812", "Lnet/minecraft/class_1269$class_9860;", "Lnet/minecraft/class_1269;");
            interactionAnySuccess = cached;
        }
        return result == cached;
    }

    @Override
    public class_2583 withRunCommand(class_2583 style, String command) {
        // Try the newer per-type click event first, then the action-based constructor.
        class_2558 event = clickEvent("net.minecraft.class_2558$class_10609", String.class, command);
        if (event == null) {
            event = legacyClickEvent("RUN_COMMAND", command);
        }
        // If both forms fail, the original style comes back unchanged, even null; otherwise a null
        // style is replaced by class_2583.field_24360 before the event is set.
        return event == null ? style : (style == null ? class_2583.field_24360 : style).method_10958(event);
    }

    @Override
    public class_2583 withShowText(class_2583 style, class_2561 text) {
        // Same order as withRunCommand: the per-type hover class taking the text first, then the
        // action-based form.
        class_2568 event = hoverEvent("net.minecraft.class_2568$class_10613", class_2561.class, text);
        if (event == null) {
            event = legacyHoverEvent(text);
        }
        return event == null ? style : (style == null ? class_2583.field_24360 : style).method_10949(event);
    }

    @Override
    public class_2583 withOpenUrl(class_2583 style, URI uri) {
        // A null URI returns the style unchanged without building any event.
        if (uri == null) {
            return style;
        }

        // The per-type form takes the URI object; the legacy form takes its string.
        class_2558 event = clickEvent("net.minecraft.class_2558$class_10608", URI.class, uri);
        if (event == null) {
            event = legacyClickEvent("OPEN_URL", uri.toString());
        }
        return event == null ? style : (style == null ? class_2583.field_24360 : style).method_10958(event);
    }

    @Override
    public class_2487 saveEntity(class_1297 entity) {
        if (entity == null) {
            return null;
        }

        // The older signature writes into a fresh tag; a false result or a failed lookup falls
        // through to the output-based path.
        class_2487 oldTag = new class_2487();
        if (saveOldEntity(entity, oldTag)) {
            return oldTag;
        }
        return saveNewEntity(entity);
    }

    @Override
    public class_1297 loadEntity(class_1299<?> type, class_2487 tag, class_3218 level) {
        if (type == null || tag == null || level == null) {
            return null;
        }

        // The older static loader does not take the type; only the newer path uses it.
        class_1297 oldEntity = loadOldEntity(tag, level);
        if (oldEntity != null) {
            return oldEntity;
        }
        return loadNewEntity(type, tag, level);
    }

    @Override
    public class_1304 equippableSlot(class_1799 stack) {
        // Always null in this class, whatever the stack.
        return null;
    }

    @Override
    public boolean captureShelfInteraction(class_3218 level, class_1657 player,
            class_2338 pos, class_2680 state, class_3965 hitResult) {
        // Always false in this class; no interaction is recorded.
        return false;
    }

    /**
     * Produces "key=value" using the property's name for the value, or "" when the state,
     * property, value or value name is missing, which blockStateProperties then filters out.
     */
    protected static String propertyToken(class_2680 state, class_2769<?> property) {
        if (state == null || property == null) {
            return "";
        }

        Comparable<?> value = state.method_11654(property);
        if (value == null) {
            return "";
        }

        // Raw casts are needed because the wildcard on the property cannot be matched to the
        // captured value type.
        @SuppressWarnings({"rawtypes", "unchecked"})
        String valueName = ((class_2769) property).method_11901((Comparable) value);
        if (valueName == null || valueName.isBlank()) {
            return "";
        }
        return sanitizeToken(property.method_11899()) + "=" + sanitizeToken(valueName);
    }

    protected static String sanitizeToken(String token) {
        // Null becomes "", then the text is trimmed, lowercased with Locale.ROOT so the result
        // does not depend on the default locale, and spaces become underscores; " Half Top " gives
        // "half_top".
        return Objects.requireNonNullElse(token, "").trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    private static class_1269 interactionField(String field, String... descriptors) {
        // When class_1269 is an enum, the descriptors are ignored: field_5811 maps to PASS and any
        // other field name to SUCCESS, and enumValue throws if that constant is missing.
        if (class_1269.class.isEnum()) {
            return (class_1269) enumValue(class_1269.class, field.equals("field_5811") ? "PASS" : "SUCCESS");
        }

        // The first descriptor whose static field holds a class_1269 wins; null if none does.
        for (String descriptor : descriptors) {
            Object value = staticField(INTERACTION_RESULT, field, descriptor);
            if (value instanceof class_1269 result) {
                return result;
            }
        }

        return null;
    }

    private static class_2558 clickEvent(String className, Class<?> parameterType, Object value) {
        try {
            Class<?> eventClass = minecraftClass(className);
            // Only a public constructor taking exactly parameterType matches; any lookup,
            // construction or cast failure gives null.
            return (class_2558) eventClass.getConstructor(parameterType).newInstance(value);
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static class_2558 legacyClickEvent(String actionName, String value) {
        try {
            Class<?> actionClass = minecraftClass(CLICK_EVENT_ACTION);
            Object action = enumValue(actionClass, actionName);
            // Builds the event from the named action enum constant and a String value; an unknown
            // action name throws inside the try and gives null.
            return (class_2558) class_2558.class.getConstructor(actionClass, String.class).newInstance(action, value);
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static class_2568 hoverEvent(String className, Class<?> parameterType, Object value) {
        try {
            Class<?> eventClass = minecraftClass(className);
            return (class_2568) eventClass.getConstructor(parameterType).newInstance(value);
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static class_2568 legacyHoverEvent(class_2561 text) {
        try {
            Class<?> actionClass = minecraftClass(HOVER_EVENT_ACTION);
            // The action is read from the static field field_24342 of the action class; if that
            // read fails it is null and is still passed to the constructor.
            Object action = staticField(HOVER_EVENT_ACTION, "field_24342", "Lnet/minecraft/class_2568$class_5247;");
            return (class_2568) class_2568.class.getConstructor(actionClass, Object.class).newInstance(action, text);
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static boolean saveOldEntity(class_1297 entity, class_2487 tag) {
        try {
            // The older save signature takes the tag directly and reports success as a Boolean.
            Method method = class_1297.class.getMethod(mapMethod(
                ENTITY, "method_5786", "(Lnet/minecraft/class_2487;)Z"), class_2487.class);
            Object result = method.invoke(entity, tag);
            return result instanceof Boolean saved && saved;
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    private static class_2487 saveNewEntity(class_1297 entity) {
        try {
            // The newer path needs a reporter from a static field, the entity's registry lookup
            // from method_56673(), and an output built by the static method_71459 from both.
            Class<?> reporterClass = minecraftClass("net.minecraft.class_8942");
            Object reporter = staticField("net.minecraft.class_8942", "field_60348", "Lnet/minecraft/class_8942;");
            Class<?> registryInfoClass = minecraftClass("net.minecraft.class_7225$class_7874");
            Class<?> outputClass = minecraftClass("net.minecraft.class_11362");
            Method createOutput = outputClass.getMethod(
                mapMethod("net.minecraft.class_11362", "method_71459",
                    "(Lnet/minecraft/class_8942;Lnet/minecraft/class_7225$class_7874;)Lnet/minecraft/class_11362;"),
                reporterClass, registryInfoClass);
            Object output = createOutput.invoke(null, reporter, entity.method_56673());

            Class<?> valueOutputClass = minecraftClass("net.minecraft.class_11372");
            Method save = class_1297.class.getMethod(
                mapMethod(ENTITY, "method_5786", "(Lnet/minecraft/class_11372;)Z"), valueOutputClass);
            // The entity saves into the output; a non-Boolean or false result stops here with
            // null.
            Object saved = save.invoke(entity, output);
            if (!(saved instanceof Boolean savedEntity) || !savedEntity) {
                return null;
            }

            // The tag is taken from the output only after a successful save.
            Method buildResult = outputClass.getMethod(mapMethod("net.minecraft.class_11362", "method_71475", "()Lnet/minecraft/class_2487;"));
            Object result = buildResult.invoke(output);
            return result instanceof class_2487 tag ? tag : null;
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static class_1297 loadOldEntity(class_2487 tag, class_1937 level) {
        try {
            Method method = class_1299.class.getMethod(
                mapMethod(ENTITY_TYPE, "method_17842",
                    "(Lnet/minecraft/class_2487;Lnet/minecraft/class_1937;Ljava/util/function/Function;)Lnet/minecraft/class_1297;"),
                class_2487.class, class_1937.class, Function.class);
            // Function.identity() is passed as the function argument, so whatever that call
            // produces is returned as is.
            Object result = method.invoke(null, tag, level, Function.identity());
            return result instanceof class_1297 entity ? entity : null;
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static class_1297 loadNewEntity(class_1299<?> type, class_2487 tag, class_1937 level) {
        try {
            // The newer loader needs the COMMAND constant of class_3730 and a processor read from
            // a static field, and takes the entity type explicitly.
            Class<?> spawnReasonClass = minecraftClass("net.minecraft.class_3730");
            Object commandReason = enumValue(spawnReasonClass, "COMMAND");
            Class<?> processorClass = minecraftClass("net.minecraft.class_12259");
            Object processor = staticField("net.minecraft.class_12259", "field_64130", "Lnet/minecraft/class_12259;");
            Method method = class_1299.class.getMethod(
                mapMethod(ENTITY_TYPE, "method_72386",
                    "(Lnet/minecraft/class_1299;Lnet/minecraft/class_2487;Lnet/minecraft/class_1937;Lnet/minecraft/class_3730;Lnet/minecraft/class_12259;)Lnet/minecraft/class_1297;"),
                class_1299.class, class_2487.class, class_1937.class, spawnReasonClass, processorClass);
            Object result = method.invoke(null, type, tag, level, commandReason, processor);
            return result instanceof class_1297 entity ? entity : null;
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Object enumValue(Class<?> enumClass, String name) {
        // Throws IllegalArgumentException for an unknown constant and ClassCastException if the
        // class is not an enum; callers that catch RuntimeException turn both into null.
        return Enum.valueOf(enumClass.asSubclass(Enum.class), name);
    }

    /**
     * The field name is mapped using its owner and descriptor, then read as a public static field;
     * any failure gives null.
     */
    private static Object staticField(String owner, String field, String descriptor) {
        try {
            Class<?> ownerClass = minecraftClass(owner);
            String mapped = mapField(owner, field, descriptor);
            Field resolved = ownerClass.getField(mapped);
            return resolved.get(null);
        }
        catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * ClassNotFoundException propagates to the caller, and each caller here catches it.
     */
    private static Class<?> minecraftClass(String intermediaryName) throws ClassNotFoundException {
        return Class.forName(mappingResolver().mapClassName(INTERMEDIARY, intermediaryName));
    }

    private static String mapField(String owner, String field, String descriptor) {
        return mappingResolver().mapFieldName(INTERMEDIARY, owner, field, descriptor);
    }

    private static String mapMethod(String owner, String method, String descriptor) {
        return mappingResolver().mapMethodName(INTERMEDIARY, owner, method, descriptor);
    }

    /**
     * Fetched from FabricLoader on every call rather than cached.
     */
    private static MappingResolver mappingResolver() {
        return FabricLoader.getInstance().getMappingResolver();
    }

}
