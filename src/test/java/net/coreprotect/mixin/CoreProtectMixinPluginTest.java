/*
 * Checks which mixin names the plugin lets through for three game versions. Each case sets the
 * version the loader reports, builds a fresh plugin, and calls onLoad, where the plugin reads that
 * version. It then filters a fixed list through shouldApplyMixin. Expected lists follow the order
 * of MIXINS, because filter keeps stream order.
 */
package net.coreprotect.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.impl.StandInLoader;

/** The plugin's choice of mixin variants for the game version the loader reports in onLoad. */
class CoreProtectMixinPluginTest {

    private static final List<String> MIXINS = List.of("DispenserBonemealBehavior_v1_21Mixin", "DispenserBonemealBehaviorMixin",
            "DispenserBonemealBehavior_v26_2Mixin", "TntBlockPrime_v1_21Mixin", "TntBlockMixin", "ServerExplosionMixin",
            "PistonBaseBlockMixin");

    /**
     * The version is set before onLoad because the plugin reads it there. The target class is the
     * same for every name, so only the mixin name can decide.
     */
    private static List<String> applied(String minecraftVersion) {
        StandInLoader.setMinecraftVersion(minecraftVersion);
        CoreProtectMixinPlugin plugin = new CoreProtectMixinPlugin();
        plugin.onLoad("net.coreprotect.mixin");
        return MIXINS.stream().filter(mixin -> plugin.shouldApplyMixin("net.minecraft.class_2248", "net.coreprotect.mixin." + mixin)).toList();
    }

    @Test
    void eachGameVersionGetsOneVariantOfEachHook() {
        // 1.21.5 takes the _v1_21 variants and no ServerExplosionMixin. 1.21.11 takes the
        // unsuffixed ones, and 26.2 differs only in its _v26_2 bonemeal hook.
        assertEquals(List.of("DispenserBonemealBehavior_v1_21Mixin", "TntBlockPrime_v1_21Mixin", "PistonBaseBlockMixin"), applied("1.21.5"));
        assertEquals(List.of("DispenserBonemealBehaviorMixin", "TntBlockMixin", "ServerExplosionMixin", "PistonBaseBlockMixin"),
                applied("1.21.11"));
        assertEquals(List.of("DispenserBonemealBehavior_v26_2Mixin", "TntBlockMixin", "ServerExplosionMixin", "PistonBaseBlockMixin"),
                applied("26.2"));
    }
}
