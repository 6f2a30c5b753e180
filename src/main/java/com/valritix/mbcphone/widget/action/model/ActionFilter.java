/*
 * Holds allowed profile ids and action flags as two sets; setLists replaces both, and the contains
 * checks test membership.
 */
package com.valritix.mbcphone.widget.action.model;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionFilter {

    public enum ActionStage {
        PROFILES_LIST,
        START,
        CHECK
    }

    public enum ActionPermission {
        AUTH,
        SIGN,
        SEND
    }

    private final Set<String> profiles;

    private final Set<String> flags;

    public ActionFilter() {
        this.profiles = new HashSet<>();
        this.flags = new HashSet<>();
    }

    /**
     * After this every contains check returns false until setLists adds entries.
     */
    public void clear() {
        profiles.clear();
        flags.clear();
    }

    public boolean containsFlag(String flag) {
        return flags.contains(flag);
    }

    public boolean containsProfile(String profile) {
        return profiles.contains(profile);
    }

    /**
     * Clears both sets first. A null list leaves its set empty, and duplicate entries collapse
     * into one.
     */
    public void setLists(List<String> allowedProfiles, List<String> allowedFlags) {
        clear();
        if (allowedProfiles != null) {
            this.profiles.addAll(allowedProfiles);
        }
        if (allowedFlags != null) {
            this.flags.addAll(allowedFlags);
        }
    }
}
