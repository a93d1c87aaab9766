/*
 * Inspect session kinds; ContainerLookupSupport.resolve accepts only a CONTAINER session.
 */
package net.coreprotect.inspect;

public enum InspectMode {
    BLOCK,
    CONTAINER,
    INTERACTION,
    ITEM,
    SIGN
}
