/*
 * An ordered list of document actions for one code, with filtering by document flags and removal
 * by name.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class DocActionList {
    private List<DocAction> actions;
    private int code;

    public DocActionList(int code) {
        this.code = code;
        actions = new ArrayList<>();
    }

    public DocActionList addAction(DocAction action) {
        actions.add(action);
        return this;
    }

    public List<DocAction> getActions() {
        return this.actions;
    }

    /**
     * Keeps the actions that DocAction.isApplicable allows for the flags, as copies made with the
     * three-argument constructor, so the copies carry no signed or pending bits.
     */
    public DocActionList filterActions(int flags) {
        DocActionList res = new DocActionList(code);
        for (DocAction action : actions) {
            if (DocAction.isApplicable(action, flags))
                res.addAction(new DocAction(action.getAction(), action.isConfirmed(), action.isHidden()));
        }
        return res;
    }

    /**
     * Removes only the first action whose name equals procedureName; if nothing matches, the list
     * is unchanged.
     */
    public void removeAction(String procedureName) {
        DocAction action = null;
        for (DocAction a : actions) {
            if (a.getAction().equals(procedureName)) {
                action = a;
                break;
            }
        }
        if (null != action)
            actions.remove(action);
    }
}
