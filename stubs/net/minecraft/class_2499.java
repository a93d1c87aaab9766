// Stand-in for Minecraft's NbtList: an ordered list of NBT elements.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    final List<class_2520> elements = new ArrayList<>();

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public void add(int index, class_2520 element) {
        elements.add(index, element);
    }

    @Override
    public String toString() {
        return elements.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }
}
