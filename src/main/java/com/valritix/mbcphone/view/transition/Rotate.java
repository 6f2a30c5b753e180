/*
 * Transition that animates a view's rotation between two scene states. It stores getRotation()
 * under the same key at start and at end. It then builds an ObjectAnimator on View.ROTATION only
 * when both values exist and differ.
 */
package com.valritix.mbcphone.view.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class Rotate extends Transition {

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        transitionValues.values.put("android:rotate:rotation", transitionValues.view.getRotation());
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        transitionValues.values.put("android:rotate:rotation", transitionValues.view.getRotation());
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }

        View view = endValues.view;

        Float start = (Float) startValues.values.get("android:rotate:rotation");
        Float end = (Float) endValues.values.get("android:rotate:rotation");

        // Equal angles need no animation, so returning null lets the transition skip this view.
        if (start == null || end == null || start.compareTo(end) == 0) {
            return null;
        }

        // The end values are captured after the scene change, so the view already sits at its end
        // angle. Resetting it to the start makes a 0 to 180 change sweep upward from 0.
        view.setRotation(start);

        return ObjectAnimator.ofFloat(view, View.ROTATION, start, end);
    }

}
