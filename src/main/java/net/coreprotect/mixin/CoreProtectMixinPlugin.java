/*
 * Chooses which of this package's version-specific mixins get applied, based on the game version
 * read from the Fabric loader when the config loads. Mixin calls onLoad before it asks
 * shouldApplyMixin about each mixin, so every decision sees the parsed version. A mixin whose
 * class name matches none of the constants below is applied on every version. The other hooks are
 * empty or return null, so the plugin changes nothing about targets, the mixin list or class
 * bytes.
 */
package net.coreprotect.mixin;

import java.util.List;
import java.util.Set;

import net.coreprotect.fabric.adapter.FabricVersion;
import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class CoreProtectMixinPlugin implements IMixinConfigPlugin {
    private static final String ABSTRACT_FURNACE_BLOCK_ENTITY = "net.coreprotect.mixin.AbstractFurnaceBlockEntityMixin";
    private static final String ABSTRACT_FURNACE_BLOCK_ENTITY_1_21 = "net.coreprotect.mixin.AbstractFurnaceBlockEntity_v1_21Mixin";
    private static final String CONCRETE_POWDER_UPDATE_SHAPE_1_21_11 = "net.coreprotect.mixin.ConcretePowderUpdateShape_v1_21_11Mixin";
    private static final String CAVE_VINES = "net.coreprotect.mixin.CaveVinesMixin";
    private static final String CAVE_VINES_1_21 = "net.coreprotect.mixin.CaveVines_v1_21Mixin";
    private static final String DISPENSER_BONEMEAL_1_21 = "net.coreprotect.mixin.DispenserBonemealBehavior_v1_21Mixin";
    private static final String DISPENSER_BONEMEAL_26_1 = "net.coreprotect.mixin.DispenserBonemealBehaviorMixin";
    private static final String DISPENSER_BONEMEAL_26_2 = "net.coreprotect.mixin.DispenserBonemealBehavior_v26_2Mixin";
    private static final String END_CRYSTAL_HURT = "net.coreprotect.mixin.EndCrystalMixin";
    private static final String END_CRYSTAL_HURT_1_21 = "net.coreprotect.mixin.EndCrystalHurt_v1_21Mixin";
    private static final String ENDER_DRAGON = "net.coreprotect.mixin.EnderDragonMixin";
    private static final String ENDER_DRAGON_1_21 = "net.coreprotect.mixin.EnderDragon_v1_21Mixin";
    private static final String ITEM_FRAME_HURT = "net.coreprotect.mixin.ItemFrameMixin";
    private static final String ITEM_FRAME_HURT_1_21 = "net.coreprotect.mixin.ItemFrameHurt_v1_21Mixin";
    private static final String LIVING_ENTITY_HURT_1_21 = "net.coreprotect.mixin.LivingEntityHurt_v1_21Mixin";
    private static final String LIVING_ENTITY_HURT_1_21_11 = "net.coreprotect.mixin.LivingEntityHurt_v1_21_11Mixin";
    private static final String PROJECTILE_SPAWN_1_21_11 = "net.coreprotect.mixin.ProjectileSpawn_v1_21_11Mixin";
    private static final String RAVAGER = "net.coreprotect.mixin.RavagerMixin";
    private static final String RAVAGER_1_21 = "net.coreprotect.mixin.Ravager_v1_21Mixin";
    private static final String SERVER_EXPLOSION = "net.coreprotect.mixin.ServerExplosionMixin";
    private static final String TNT_BLOCK_PRIME = "net.coreprotect.mixin.TntBlockMixin";
    private static final String TNT_BLOCK_PRIME_1_21 = "net.coreprotect.mixin.TntBlockPrime_v1_21Mixin";
    private static final String TRANSPORT_ITEMS_BETWEEN_CONTAINERS = "net.coreprotect.mixin.TransportItemsBetweenContainersMixin";
    private static final String WITHER_BOSS = "net.coreprotect.mixin.WitherBossMixin";
    private static final String WITHER_BOSS_1_21 = "net.coreprotect.mixin.WitherBoss_v1_21Mixin";
    /**
     * Stays UNKNOWN until onLoad replaces it; shouldApplyMixin reads it for every decision.
     */
    private FabricVersion minecraftVersion = FabricVersion.UNKNOWN;

    @Override
    public void onLoad(String mixinPackage) {
        // The version is parsed once here rather than in each shouldApplyMixin call.
        this.minecraftVersion = FabricVersion.fromLoader(FabricLoader.getInstance());
    }

    @Override
    public String getRefMapperConfig() {
        // Null tells Mixin to use the refmap named in the mixin config itself.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // A version counts as legacy only when major.minor is exactly 1.21; any other version,
        // older or newer, is treated as having the 1.21.11+ API. For example, 1.21.4 gives
        // isLegacy121 true, supports12111Api false and isEarlyLegacy121 true, while 1.21.11 and
        // 26.1.0 both give supports12111Api true and isEarlyLegacy121 false.
        boolean is26_2OrNewer = this.minecraftVersion.atLeast(26, 2, 0);
        boolean isLegacy121 = this.minecraftVersion.major() == 1 && this.minecraftVersion.minor() == 21;
        boolean supports12111Api = !isLegacy121 || this.minecraftVersion.patch() >= 11;
        boolean isEarlyLegacy121 = isLegacy121 && !supports12111Api;
        // The three dispenser bonemeal variants split versions between them: 1.21.4 picks the
        // v1_21 one, 1.21.11 and 26.1.0 pick DISPENSER_BONEMEAL_26_1, and versions that atLeast
        // places at 26.2.0 or later pick the v26_2 one.
        if (DISPENSER_BONEMEAL_1_21.equals(mixinClassName)) {
            return isEarlyLegacy121;
        }
        if (DISPENSER_BONEMEAL_26_1.equals(mixinClassName)) {
            // On 1.21 this repeats the patch test; off 1.21 it applies to any version that atLeast
            // places below 26.2.0.
            return isLegacy121 ? supports12111Api : !is26_2OrNewer;
        }
        if (DISPENSER_BONEMEAL_26_2.equals(mixinClassName)) {
            return is26_2OrNewer;
        }
        // Variants only for 1.21 releases before 1.21.11
        if (ABSTRACT_FURNACE_BLOCK_ENTITY_1_21.equals(mixinClassName)
                || END_CRYSTAL_HURT_1_21.equals(mixinClassName)
                || ENDER_DRAGON_1_21.equals(mixinClassName)
                || CAVE_VINES_1_21.equals(mixinClassName)
                || ITEM_FRAME_HURT_1_21.equals(mixinClassName)
                || LIVING_ENTITY_HURT_1_21.equals(mixinClassName)
                || RAVAGER_1_21.equals(mixinClassName)
                || TNT_BLOCK_PRIME_1_21.equals(mixinClassName)
                || WITHER_BOSS_1_21.equals(mixinClassName)) {
            return isEarlyLegacy121;
        }
        // Variants needing the 1.21.11+ API
        if (ABSTRACT_FURNACE_BLOCK_ENTITY.equals(mixinClassName)
                || CAVE_VINES.equals(mixinClassName)
                || END_CRYSTAL_HURT.equals(mixinClassName)
                || ENDER_DRAGON.equals(mixinClassName)
                || ITEM_FRAME_HURT.equals(mixinClassName)
                || LIVING_ENTITY_HURT_1_21_11.equals(mixinClassName)
                || RAVAGER.equals(mixinClassName)
                || TNT_BLOCK_PRIME.equals(mixinClassName)
                || WITHER_BOSS.equals(mixinClassName)
                || CONCRETE_POWDER_UPDATE_SHAPE_1_21_11.equals(mixinClassName)
                || PROJECTILE_SPAWN_1_21_11.equals(mixinClassName)
                || SERVER_EXPLOSION.equals(mixinClassName)
                || TRANSPORT_ITEMS_BETWEEN_CONTAINERS.equals(mixinClassName)) {
            // supports12111Api is exactly the negation of isEarlyLegacy121, so each pair such as
            // CAVE_VINES and CAVE_VINES_1_21 has exactly one member applied on any version.
            return supports12111Api;
        }
        // Mixins not named above, such as CrafterBlockEntityMixin, apply regardless of version.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName,
            IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName,
            IMixinInfo mixinInfo) {
    }
}
