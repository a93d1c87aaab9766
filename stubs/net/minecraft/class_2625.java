// Stand-in for Minecraft's SignBlockEntity: front and back text of a (hanging) sign and whether it is waxed.
package net.minecraft;

public class class_2625 extends class_2586 {
    private class_8242 frontText = new class_8242();
    private class_8242 backText = new class_8242();
    private boolean waxed;

    public class_2625(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    public class_8242 method_49853() {
        return frontText;
    }

    public class_8242 method_49854() {
        return backText;
    }

    public boolean method_49855() {
        return waxed;
    }

    /** Sets one side's text; true when it differs from what was there. */
    public boolean method_49840(class_8242 text, boolean front) {
        // Marks nothing dirty and sends no update, unlike Minecraft's sign, which updates its
        // listeners on a change.
        boolean changed = !text.equals(front ? frontText : backText);
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        return changed;
    }

    public void method_49849(boolean waxed) {
        this.waxed = waxed;
    }

    @Override
    protected String typeId() {
        return super.typeId().contains("hanging_sign") ? "minecraft:hanging_sign" : "minecraft:sign";
    }

    @Override
    protected void writeNbt(class_2487 nbt) {
        nbt.method_10566("front_text", frontText.toNbt());
        nbt.method_10566("back_text", backText.toNbt());
        nbt.method_10556("is_waxed", waxed);
    }
}
