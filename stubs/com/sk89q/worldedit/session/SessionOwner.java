// Stand-in for WorldEdit's SessionOwner: something a session belongs to.
package com.sk89q.worldedit.session;

public interface SessionOwner {
}
