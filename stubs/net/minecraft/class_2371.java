// Stand-in for Minecraft's DefaultedList: a list, fixed-size when made with a default element.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> delegate;

    private class_2371(List<E> delegate) {
        this.delegate = delegate;
    }

    /** of: an empty list that grows */
    public static <E> class_2371<E> method_10211() {
        return new class_2371<>(new ArrayList<>());
    }

    /** ofSize: size elements, all the default one; set() only */
    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int size, E defaultElement) {
        Object[] elements = new Object[size];
        Arrays.fill(elements, Objects.requireNonNull(defaultElement));
        return new class_2371<>(Arrays.asList((E[]) elements));
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        return delegate.set(index, Objects.requireNonNull(element));
    }

    @Override
    public void add(int index, E element) {
        delegate.add(index, Objects.requireNonNull(element));
    }

    @Override
    public E remove(int index) {
        return delegate.remove(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
