/*
 * Maps the answer to a password change: the required "s" element holds a step code (n) and a
 * message (m), and getNextStep turns the code into a StepVerification.
 */
package com.valritix.mbcphone.screen.model.docs.settings;

import com.valritix.mbcphone.screen.model.BaseDocument;

import com.valritix.mbcphone.screen.model.common.StepVerification;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "A", strict = false)
@SuppressWarnings("unused")
public class ChangePasswordResponse extends BaseDocument {

    @Root(strict = false)
    public static class NextStep {
        @Attribute(name = "n", required = false)
        public String step;

        @Attribute(name = "m", required = false)
        public String message;
    }

    @Element(name = "s")
    public NextStep nextStep = new NextStep();

    /**
     * The confirmation the server asks for before the new password takes effect.
     */
    public StepVerification getNextStep() {
        String step = nextStep.step;
        // Null, empty and "0" all mean no further step; codes 1 to 3 map in turn, so "2" gives
        // CARD_CODE, and any other code, such as "7", gives UNKNOWN.
        if (step == null || step.isEmpty() || step.equals("0")) return StepVerification.NONE;
        if (step.equals("1")) return StepVerification.SMS;
        if (step.equals("2")) return StepVerification.CARD_CODE;
        if (step.equals("3")) return StepVerification.TOKEN_PASS;
        return StepVerification.UNKNOWN;
    }
}
