// Stand-in for Minecraft's LecternBlockEntity: the book lying on a lectern.
package net.minecraft;

public class class_3722 extends class_2586 {
    private class_1799 book = class_1799.field_8037;
    private final class_1263 bookInventory = new class_1263() {
        @Override
        public int method_5439() {
            return 1;
        }

        @Override
        public class_1799 method_5438(int slot) {
            return book;
        }

        @Override
        public void method_5447(int slot, class_1799 stack) {
            book = stack;
        }
    };

    public class_3722(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    public class_1799 method_17520() {
        return book;
    }

    public void setBook(class_1799 book) {
        this.book = book;
    }

    /** The one-slot inventory a lectern menu (class_3916) shows. */
    public class_1263 bookInventory() {
        return bookInventory;
    }

    @Override
    protected void writeNbt(class_2487 nbt) {
        if (!book.method_7960()) {
            nbt.method_10566("Book", book.toNbt());
            // Always writes page 0; the game writes the lectern's current page.
            nbt.method_10569("Page", 0);
        }
    }
}
