// Stand-in for WorldEdit's Actor: whoever runs an edit.
package com.sk89q.worldedit.extension.platform;

import com.sk89q.worldedit.session.SessionOwner;

public interface Actor extends SessionOwner {
    String getName();
}
