/*
 * Describes one document action by name, with confirmation and hidden flags and a bit set in which
 * 0x01 marks signed and 0x02 marks pending. isApplicable filters actions against a document's
 * flags in the same bit layout, and toString turns the name into a label from string resources.
 */
package app.model;

import com.valritix.mbcphone.application.MBSClient;

public class DocAction {
    private String action;
    private boolean confirmed;
    private boolean hidden = false;
    /**
     * Both constructors start this at 0, so signed and pending stay false until the setters run.
     */
    private int flags;

    public DocAction(String action) {
        this.action = action;
        this.confirmed = false;
        this.flags = 0;
    }

    public DocAction(String action, boolean hasConfirmation, boolean isHidden) {
        this.action = action;
        this.confirmed = hasConfirmation;
        this.flags = 0;
        this.hidden = isHidden;
    }

    public String getAction() {
        return action;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSigned() {
        return (flags & 0x01) == 0x01;
    }

    public boolean isPending() {
        return (flags & 0x02) == 0x02;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSigned(boolean signed) {
        // Sets or clears only bit 0x01 and leaves the pending bit as it was.
        this.flags = signed ? (this.flags | 0x01) : (this.flags & ~0x01);
    }
    public void setPending(boolean pending) {
        this.flags = pending ? (this.flags | 0x02) : (this.flags & ~0x02);
    }

    @Override
    public String toString() {
        String resName = "DocAction_" + action;
        // SIGN_GET_PAM_SEND shares the SIGN_AND_SEND label; any other name uses DocAction_
        // followed by itself.
        switch (action) {
            case "SIGN_GET_PAM_SEND":
                resName = "DocAction_SIGN_AND_SEND";
                break;
        }
        int resId = MBSClient.getInstance().getResources().getIdentifier(resName, "string", MBSClient.getInstance().getPackageName());
        return resId > 0 ? MBSClient.getInstance().getResources().getString(resId) : "";
    }

    /**
     * Rejects an action when both the document and the action are pending, or both are signed;
     * with docFlags 3, an action with flags 1 is rejected, and with docFlags 0 every action
     * passes.
     */
    public static boolean isApplicable(DocAction docAction, int docFlags) {
        boolean res = true;
        // PENDING
        res = (docFlags & 0x02) == 0x02 ? !docAction.isPending() && res : true;
        // SIGNED
        res = (docFlags & 0x01) == 0x01 ? !docAction.isSigned() && res : res;
        return res;
    }
}
