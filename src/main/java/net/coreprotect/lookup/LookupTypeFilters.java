package net.coreprotect.lookup;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.coreprotect.language.Phrase;
import net.coreprotect.util.FabricBlockGroups;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Checks the type tokens of i: and e: against the game's registries before a lookup or purge
 * runs, so a typo is reported instead of silently matching nothing.
 */
public final class LookupTypeFilters {

    private LookupTypeFilters() {
    }

    /**
     * Lower-cased with spaces turned into '_', the same form the type matching uses. Bare names
     * stay bare, since they match an id of any namespace.
     */
    public static String normalizeTypeToken(String token) {
        return FabricBlockGroups.normalizeType(token);
    }

    /**
     * Accepts block and item ids, group names such as "#door" and entity types. Only an entity
     * type among the includes sets hasEntity, because only included entities turn the lookup into
     * a kill lookup.
     */
    public static TypeValidation validate(Set<String> includes, Set<String> excludes) {
        Set<String> validIncludes = new LinkedHashSet<>();
        Set<String> validExcludes = new LinkedHashSet<>();
        boolean hasEntity = false;
        // Both sets must be non-null. Tokens are checked in the order the sets iterate.
        for (String raw : includes) {
            String token = normalizeTypeToken(raw);
            // Tokens that normalize to empty are dropped rather than reported.
            if (token.isEmpty()) {
                continue;
            }
            // Ids such as "armor_stand" are both an item and an entity; they count as items.
            boolean known = isBlockOrItemOrGroup(token);
            boolean entity = !known && isEntityType(token);
            if (!known && !entity) {
                // The first unknown token stops validation, and the error shows it in normalized
                // form rather than as typed.
                return TypeValidation.failed(token);
            }
            hasEntity |= entity;
            validIncludes.add(token);
        }
        for (String raw : excludes) {
            String token = normalizeTypeToken(raw);
            if (token.isEmpty()) {
                continue;
            }
            // Entity types are accepted among the excludes too, but they never set hasEntity.
            if (!isBlockOrItemOrGroup(token) && !isEntityType(token)) {
                return TypeValidation.failed(token);
            }
            validExcludes.add(token);
        }
        return new TypeValidation(validIncludes, validExcludes, hasEntity, null);
    }

    private static boolean isBlockOrItemOrGroup(String token) {
        // A "#" token is checked against group names only, never against the registries.
        if (token.startsWith("#")) {
            return FabricBlockGroups.isKnownGroup(token);
        }
        class_2960 id = id(token);
        return id != null && (class_7923.field_41175.method_10250(id) || class_7923.field_41178.method_10250(id));
    }

    private static boolean isEntityType(String token) {
        // A "#" token is never an entity type.
        class_2960 id = token.startsWith("#") ? null : id(token);
        return id != null && class_7923.field_41177.method_10250(id);
    }

    /**
     * A bare name is looked up under "minecraft:", so "stone" means "minecraft:stone".
     */
    private static class_2960 id(String token) {
        // A token with a namespace is used as is, such as "mod:block". A token that yields no id
        // counts as unknown.
        return class_2960.method_12829(token.contains(":") ? token : "minecraft:" + token);
    }

    /**
     * The normalized tokens when error is null. The error is plain text; callers add the chat
     * prefix.
     */
    public record TypeValidation(Set<String> includes, Collection<String> excludes, boolean hasEntity, String error) {

        private static TypeValidation failed(String token) {
            // A failed result carries empty sets and hasEntity false, so nothing from a rejected
            // filter is used.
            return new TypeValidation(Set.of(), Set.of(), false, Phrase.build(Phrase.INVALID_TYPE, token));
        }
    }
}
