/*
 * Immutable lookup parameters built with a Builder, which copies its fields into the instance on
 * build(). Location setters accept a PlatformLocation, a world name with coordinates, or a world
 * and position that are turned into a name and coordinates through FabricWorlds.name. A radius of
 * -1 and a limit of -1 are the unset defaults.
 */
package net.coreprotect.api;

import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.platform.PlatformLocation;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public final class LookupOptions {

    private final String user;
    private final int time;
    private final int radius;
    private final PlatformLocation location;
    private final int limitOffset;
    private final int limitCount;

    private LookupOptions(Builder builder) {
        this.user = builder.user;
        this.time = builder.time;
        this.radius = builder.radius;
        this.location = builder.location;
        this.limitOffset = builder.limitOffset;
        this.limitCount = builder.limitCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUser() {
        return this.user;
    }

    public int getTime() {
        return this.time;
    }

    public int getRadius() {
        return this.radius;
    }

    public PlatformLocation getLocation() {
        return this.location;
    }

    public int getLimitOffset() {
        return this.limitOffset;
    }

    public int getLimitCount() {
        return this.limitCount;
    }

    /**
     * True only when both parts are non-negative: limit(0, 0) counts as a limit, while limit(10,
     * -1) or the default -1/-1 does not.
     */
    public boolean hasLimit() {
        return this.limitOffset >= 0 && this.limitCount >= 0;
    }

    public static final class Builder {

        private String user;
        /**
         * Left at 0 unless time(...) is called.
         */
        private int time;
        private int radius = -1;
        private PlatformLocation location;
        private int limitOffset = -1;
        private int limitCount = -1;

        private Builder() {
        }

        public Builder user(String user) {
            this.user = user;
            return this;
        }

        public Builder time(int time) {
            this.time = time;
            return this;
        }

        /**
         * Also resets radius to 0, so calling location(...) after radius(...) discards the radius
         * that was set earlier.
         */
        public Builder location(PlatformLocation location) {
            this.location = location;
            this.radius = 0;
            return this;
        }

        public Builder location(String world, int x, int y, int z) {
            return location(new PlatformLocation(world, x, y, z));
        }

        public Builder location(class_1937 world, class_2338 pos) {
            // A null world or position clears any earlier location and restores radius -1 instead
            // of failing.
            if (world == null || pos == null) {
                this.location = null;
                this.radius = -1;
                return this;
            }
            // The three method_ values on pos are passed as x, y and z to the string overload.
            return location(FabricWorlds.name(world), pos.method_10263(), pos.method_10264(), pos.method_10260());
        }

        /**
         * Neither the location nor the radius is checked: radius(null, 5) leaves location null and
         * radius 5.
         */
        public Builder radius(PlatformLocation location, int radius) {
            this.location = location;
            this.radius = radius;
            return this;
        }

        public Builder radius(String world, int x, int y, int z, int radius) {
            return radius(new PlatformLocation(world, x, y, z), radius);
        }

        public Builder radius(class_1937 world, class_2338 pos, int radius) {
            // Here the requested radius is dropped along with the location, putting the builder
            // back to the unset -1.
            if (world == null || pos == null) {
                this.location = null;
                this.radius = -1;
                return this;
            }
            return radius(FabricWorlds.name(world), pos.method_10263(), pos.method_10264(), pos.method_10260(), radius);
        }

        public Builder limit(int offset, int count) {
            this.limitOffset = offset;
            this.limitCount = count;
            return this;
        }

        public LookupOptions build() {
            return new LookupOptions(this);
        }

    }

}
