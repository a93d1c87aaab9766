// Stand-in for Minecraft's NbtWriteView: a WriteView that collects the values into an NbtCompound.
package net.minecraft;

public class class_11362 implements class_11372 {
    private final class_2487 nbt;

    private class_11362(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** create: the values written here need no registry encoding, so the reporter and registries are not kept */
    public static class_11362 method_71459(class_8942 reporter, class_7225.class_7874 registries) {
        return new class_11362(new class_2487());
    }

    /** getNbt */
    public class_2487 method_71475() {
        return nbt;
    }

    @Override
    public void putString(String key, String value) {
        nbt.method_10582(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        nbt.method_10569(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        nbt.method_10544(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        nbt.method_10548(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        nbt.method_10549(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        nbt.method_10556(key, value);
    }

    @Override
    public class_11372 get(String key) {
        class_2487 child = new class_2487();
        nbt.method_10566(key, child);
        return new class_11362(child);
    }
}
