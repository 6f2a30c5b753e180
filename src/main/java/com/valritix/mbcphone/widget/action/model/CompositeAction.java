/*
 * Pairs an action type with a queue of steps that ActionScenario takes one at a time. Both the
 * action and each Step are parcelable, with matching read and write order. Steps already polled
 * are gone from the queue, so writing an action keeps only the steps that remain.
 */
package com.valritix.mbcphone.widget.action.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class CompositeAction implements Parcelable {

    /**
     * One step: a step type, a string title and an int index. getActionId returns the title and
     * getRequestCode returns the index.
     */
    public static class Step implements Parcelable {

        public static final Creator<Step> CREATOR = new Creator<Step>() {
            @Override
            public Step createFromParcel(Parcel parcel) {
                return new Step(parcel);
            }

            @Override
            public Step[] newArray(int size) {
                return new Step[size];
            }
        };

        private final ActionStepType stepType;

        private final String title;

        private final int index;

        /**
         * Reads type, title, index in the order writeToParcel writes them.
         */
        private Step(Parcel parcel) {
            stepType = (ActionStepType) parcel.readSerializable();
            title = parcel.readString();
            index = parcel.readInt();
        }

        public Step(ActionStepType type, String title, int index) {
            this.stepType = type;
            this.title = title;
            this.index = index;
        }

        public ActionStepType getType() {
            return stepType;
        }

        public int getRequestCode() {
            return index;
        }

        public String getActionId() {
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeSerializable(stepType);
            parcel.writeString(title);
            parcel.writeInt(index);
        }
    }

    public static final Creator<CompositeAction> CREATOR = new Creator<CompositeAction>() {
        @Override
        public CompositeAction createFromParcel(Parcel parcel) {
            return new CompositeAction(parcel);
        }

        @Override
        public CompositeAction[] newArray(int size) {
            return new CompositeAction[size];
        }
    };

    private final ActionType actionType;

    /**
     * Consumed by polling in ActionScenario, so the queue shrinks as the action runs.
     */
    private final Queue<Step> steps;

    private CompositeAction(Parcel parcel) {
        actionType = (ActionType) parcel.readSerializable();
        // Rebuilt as a LinkedList so the restored queue can be polled again.
        steps = new LinkedList<>(parcel.createTypedArrayList(Step.CREATOR));
    }

    /**
     * The given queue is kept, not copied, so callers share its contents.
     */
    public CompositeAction(ActionType actionType, Queue<Step> steps) {
        this.actionType = actionType;
        this.steps = steps;
    }

    public Queue<Step> getSteps() {
        return steps;
    }

    public ActionType getType() {
        return actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(actionType);
        // Steps are copied to a list in queue order, since Parcel writes lists.
        parcel.writeTypedList(new ArrayList<>(steps));
    }
}
