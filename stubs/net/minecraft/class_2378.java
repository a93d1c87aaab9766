// Stand-in for Minecraft's Registry: values by id and back, and tag membership.
package net.minecraft;

public interface class_2378<T> extends Iterable<T> {
    /** The id of a registered value; null when it is not registered. */
    class_2960 method_10221(T value);

    boolean method_10250(class_2960 id);

    /** The values in the tag; nothing when the tag is unbound. */
    Iterable<class_6880<T>> method_40286(class_6862<T> tag);

    class_6880.class_6883<T> method_46747(class_5321<T> key);
}
