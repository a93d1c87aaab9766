// Stand-in for WorldEdit's Subscribe annotation: marks the listener methods the event bus calls.
package com.sk89q.worldedit.util.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * No priority element here, unlike WorldEdit's Subscribe, so handlers run in registration order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
