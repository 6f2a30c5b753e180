/*
 * Describes one run of a document action as a parcelable queue of composite actions, each holding
 * a queue of steps. The constructor records each action's type in order in actionTypes, which
 * stays fixed while advanceThrough drains pendingActions and the step queues. currentAction and
 * currentStep mark the position. isComplete reports when nothing is left, while the finished flag
 * is set only from outside. All state, including that position, is written to and read from a
 * Parcel in the same field order.
 */
package com.valritix.mbcphone.widget.action.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.valritix.mbcphone.structures.BaseDocument;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class ActionScenario implements Parcelable {

    public enum SelectionMode {
        SINGLE_DOCUMENT,
        SELECTION,
    }

    public enum FormMode {
        EDIT_FORM,
        VIEW_FORM,
        LIST,
    }

    public static final Creator<ActionScenario> CREATOR = new Creator<ActionScenario>() {
        @Override
        public ActionScenario createFromParcel(Parcel parcel) {
            return new ActionScenario(parcel);
        }

        @Override
        public ActionScenario[] newArray(int size) {
            return new ActionScenario[size];
        }
    };

    private SelectionMode selectionMode;

    private BaseDocument document;

    private final String documentType;

    private final String operation;

    private FormMode formMode;

    private Set<String> allowedTypes;

    /**
     * Actions not yet started; the next one is polled when the current action runs out of steps.
     */
    private final Queue<CompositeAction> pendingActions;

    /**
     * Types of every action given at construction, kept after polling so hasPendingAfter can
     * compare positions.
     */
    private final List<ActionType> actionTypes;

    private CompositeAction currentAction;

    private CompositeAction.Step currentStep;

    private final Bundle extras;

    private boolean finished;

    private boolean restartable;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads the parcel.
     */
    private ActionScenario(Parcel parcel) {
        documentType = parcel.readString();
        selectionMode = (SelectionMode) parcel.readSerializable();
        document = parcel.readParcelable(BaseDocument.class.getClassLoader());
        formMode = (FormMode) parcel.readSerializable();
        final ArrayList<String> typeList = parcel.createStringArrayList();
        // A null list written for allowedTypes is read back as null, not an empty set.
        allowedTypes = typeList != null ? new HashSet<>(typeList) : null;
        operation = parcel.readString();
        pendingActions = new LinkedList<>(parcel.createTypedArrayList(CompositeAction.CREATOR));
        currentAction = parcel.readParcelable(CompositeAction.class.getClassLoader());
        currentStep = parcel.readParcelable(CompositeAction.Step.class.getClassLoader());
        actionTypes = new ArrayList<>();
        parcel.readList(actionTypes, ActionType.class.getClassLoader());
        extras = parcel.readBundle();
        finished = parcel.readByte() == 1;
        restartable = parcel.readByte() == 1;
    }

    /**
     * The queue is kept, not copied, so advancing here drains the caller's queue too.
     * selectionMode, document, formMode and allowedTypes stay null until the chained setters run.
     */
    public ActionScenario(String documentType, String operation, Queue<CompositeAction> actions) {
        this.documentType = documentType;
        this.operation = operation;
        pendingActions = actions;
        actionTypes = new ArrayList<>(actions.size());
        for (CompositeAction action : actions) {
            actionTypes.add(action.getType());
        }
        this.extras = new Bundle();
    }

    /**
     * When the current action is missing or out of steps, this takes the next pending action, then
     * polls its next step. Example with actions A(s1, s2) and B(s3): calls give s1, s2, s3; a
     * fourth call finds isComplete true and leaves currentStep at s3. An action with no steps
     * yields a null step.
     */
    private void advanceStep() {
        if (isComplete()) {
            return;
        }
        if (currentAction == null || currentAction.getSteps().isEmpty()) {
            currentAction = pendingActions.poll();
        }
        currentStep = currentAction.getSteps().poll();
    }

    public CompositeAction getCurrentAction() {
        return currentAction;
    }

    public CompositeAction.Step getCurrentStep() {
        return currentStep;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public BaseDocument getDocument() {
        return document;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDocumentType() {
        return documentType;
    }

    public FormMode getFormMode() {
        return formMode;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Set<String> getAllowedTypes() {
        return allowedTypes;
    }

    public String getOperation() {
        return operation;
    }

    public boolean containsActionType(ActionType type) {
        return actionTypes.contains(type);
    }

    /**
     * True when the current action comes later in the original order than the given type. With
     * types PUT, SIGN, SEND and current SIGN, hasPendingAfter(PUT) compares 1 > 0 and is true;
     * with current PUT it is false. indexOf uses the first match.
     */
    public boolean hasPendingAfter(ActionType current) {
        return currentAction != null && containsActionType(current) &&
                actionTypes.indexOf(currentAction.getType()) > actionTypes.indexOf(current);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * currentStep may still hold the last step after this turns true.
     */
    public boolean isComplete() {
        return pendingActions.isEmpty()
                && (currentAction == null || currentAction.getSteps().isEmpty());
    }

    public boolean isRestartable() {
        return restartable;
    }

    /**
     * Always advances once, then keeps advancing while each new step matches the next given type,
     * stopping at the first mismatch. Example: current MAIN with CONTROLS_CONFIRM, FORCE left;
     * advanceThrough(CONTROLS_CONFIRM) moves to CONTROLS_CONFIRM, matches and ends on FORCE. Null
     * types gives a single advance.
     */
    public void advanceThrough(ActionStepType... types) {
        advanceStep();
        if (types == null) {
            return;
        }
        for (ActionStepType type : types) {
            if (currentStep.getType() == type) {
                advanceStep();
            } else {
                break;
            }
        }
    }

    /**
     * Setters return this so they can be chained after the constructor.
     */
    public ActionScenario setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public ActionScenario setDocument(BaseDocument document) {
        this.document = document;
        return this;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public ActionScenario setFormMode(FormMode formMode) {
        this.formMode = formMode;
        return this;
    }

    public ActionScenario setAllowedTypes(Set<String> allowedTypes) {
        this.allowedTypes = allowedTypes;
        return this;
    }

    public void setRestartable(boolean restartable) {
        this.restartable = restartable;
    }

    /**
     * Only actions still queued and the current action's remaining steps are written, so a
     * restored scenario resumes at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(documentType);
        parcel.writeSerializable(selectionMode);
        parcel.writeParcelable(document, flags);
        parcel.writeSerializable(formMode);
        // The set is written as a list, or as null when unset.
        parcel.writeStringList(allowedTypes != null ? new ArrayList<>(allowedTypes) : null);
        parcel.writeString(operation);
        parcel.writeTypedList(new ArrayList<>(pendingActions));
        parcel.writeParcelable(currentAction, flags);
        parcel.writeParcelable(currentStep, flags);
        parcel.writeList(actionTypes);
        parcel.writeBundle(extras);
        parcel.writeByte((byte) (finished ? 1 : 0));
        parcel.writeByte((byte) (restartable ? 1 : 0));
    }
}
