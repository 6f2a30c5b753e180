/*
 * Keeps named document action lists, one DocActionList per integer code, each created on the first
 * addAction for that code.
 */
package app.model;

import android.util.SparseArray;

public class DocActionGroup {

    private final String groupName;
    private final SparseArray<DocActionList> actionsByCode;

    public DocActionGroup(String name) {
        this.actionsByCode = new SparseArray<DocActionList>();
        this.groupName = name;
    }

    public void addAction(int code, DocAction action) {
        DocActionList actionList = actionsByCode.get(code);
        if (actionList == null) {
            actionList = new DocActionList(code);
            actionsByCode.put(code, actionList);
        }
        actionList.addAction(action);
    }

    /**
     * For an unknown code this returns a new empty list that is not stored, so actions added to it
     * never reach the group.
     */
    public DocActionList getActions(int code) {
        DocActionList actionList = actionsByCode.get(code);
        if (actionList == null) {
            actionList = new DocActionList(code);
        }
        return actionList;
    }

    public String getGroupName() {
        return this.groupName;
    }

}
