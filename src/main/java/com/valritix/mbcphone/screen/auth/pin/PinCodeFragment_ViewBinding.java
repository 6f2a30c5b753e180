/*
 * Wires the view fields of PinCodeFragment from an inflated layout and clears them again. The
 * constructor looks up each field by id under the source view, checking it against the field's
 * type where the field has a specific view class. unbind nulls every field, so the fragment keeps
 * no views after its layout is gone. The order of the lookups carries no meaning, and each field
 * is bound exactly once.
 */
package com.valritix.mbcphone.screen.auth.pin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.AutoNestedScrollView;
import com.valritix.mbcphone.view.styled.ChevronArrowView;

import butterknife.internal.Utils;

/**
 * Keeps the fragment reference from binding until unbind.
 */
public class PinCodeFragment_ViewBinding implements Unbinder {
    /**
     * Nulled by the first unbind, which turns later calls into no-ops.
     */
    private PinCodeFragment target;

    public PinCodeFragment_ViewBinding(
            PinCodeFragment target,
            View source) {
        this.target = target;
        // Each required lookup fails when the id is absent under source or the view has another
        // type, and the quoted field name appears in the failure message.
        target.scrollView = Utils
                .findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'",
                        AutoNestedScrollView.class);
        target.primaryControlsContainer =
                Utils.findRequiredViewAsType(
                        source,
                        R.id.auth_primary_controls_container,
                        "field 'primaryControlsContainer'",
                        ViewGroup.class);
        target.contentContainer = Utils
                .findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'",
                        ViewGroup.class);
        target.toolbar = Utils.findRequiredViewAsType(source,
                R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.num_1 = Utils.findRequiredViewAsType(source, R.id.number_1, "field 'num_1'",
                TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title,
                "field 'title'", TextView.class);
        target.num_2 = Utils.findRequiredViewAsType(source, R.id.number_2, "field 'num_2'",
                TextView.class);
        target.num_3 = Utils.findRequiredViewAsType(source, R.id.number_3, "field 'num_3'",
                TextView.class);
        target.num_4 = Utils.findRequiredViewAsType(source, R.id.number_4, "field 'num_4'",
                TextView.class);
        target.num_5 = Utils.findRequiredViewAsType(source, R.id.number_5, "field 'num_5'",
                TextView.class);
        target.num_6 = Utils.findRequiredViewAsType(source, R.id.number_6, "field 'num_6'",
                TextView.class);
        target.num_7 = Utils.findRequiredViewAsType(source, R.id.number_7, "field 'num_7'",
                TextView.class);
        target.num_8 = Utils.findRequiredViewAsType(source, R.id.number_8, "field 'num_8'",
                TextView.class);
        target.num_9 = Utils.findRequiredViewAsType(source, R.id.number_9, "field 'num_9'",
                TextView.class);
        target.num_0 = Utils.findRequiredViewAsType(source, R.id.number_0, "field 'num_0'",
                TextView.class);
        target.keyBackspace = Utils.findRequiredViewAsType(source, R.id.key_back,
                "field 'keyBackspace'", ImageButton.class);
        target.pinDotsContainer = Utils.findRequiredViewAsType(source, R.id.pin_dots_container,
                "field 'pinDotsContainer'", LinearLayout.class);
        target.actionLabel = Utils.findRequiredViewAsType(source, R.id.action_label,
                "field 'actionLabel'", TextView.class);
        target.forgotCode = Utils.findRequiredViewAsType(source, R.id.label_forgot_code,
                "field 'forgotCode'", TextView.class);
        target.arrowContainer =
                Utils.findRequiredViewAsType(source, R.id.arrow_container, "field 'arrowContainer'",
                        ViewGroup.class);
        target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow,
                "field 'arrow'", ChevronArrowView.class);
        target.secondaryControlsContainer =
                Utils.findRequiredViewAsType(
                        source, R.id.auth_secondary_controls_container,
                        "field 'secondaryControlsContainer'",
                        ViewGroup.class);
        target.newsBtn = Utils.findRequiredViewAsType(source, R.id.newsBtn,
                "field 'newsBtn'", Button.class);
        target.mapBtn = Utils.findRequiredViewAsType(source, R.id.mapBtn,
                "field 'mapBtn'", Button.class);
        target.ratesBtn = Utils.findRequiredViewAsType(source, R.id.ratesBtn,
                "field 'ratesBtn'", Button.class);
        target.chatBtn = Utils.findRequiredViewAsType(source, R.id.chatBtn,
                "field 'chatBtn'", Button.class);
        target.fingerPrint = Utils.findRequiredViewAsType(source, R.id.finger_print,
                "field 'fingerPrint'", ImageButton.class);
        // These two fields are declared as plain View, so their lookup needs no type check.
        target.scanPCQRCode = Utils.findRequiredView(source, R.id.label_scan_pc_qr_code,
                "field 'scanPCQRCode'");
        target.aboutApp = Utils.findRequiredView(source, R.id.label_about_app,
                "field 'aboutApp'");
        target.serverDebugGroup = Utils.findRequiredViewAsType(source, R.id.server_debug_group,
                "field 'serverDebugGroup'", Group.class);
    }

    @Override
    public void unbind() {
        PinCodeFragment target = this.target;
        if (target == null) {
            return;
        }
        // Cleared before the fields, so a second unbind stops at the null check.
        this.target = null;

        // Fragment code that touches these fields after unbind gets null.
        target.scrollView = null;
        target.primaryControlsContainer = null;
        target.contentContainer = null;
        target.toolbar = null;
        target.num_1 = null;
        target.title = null;
        target.num_2 = null;
        target.num_3 = null;
        target.num_4 = null;
        target.num_5 = null;
        target.num_6 = null;
        target.num_7 = null;
        target.num_8 = null;
        target.num_9 = null;
        target.num_0 = null;
        target.keyBackspace = null;
        target.pinDotsContainer = null;
        target.actionLabel = null;
        target.forgotCode = null;
        target.arrowContainer = null;
        target.arrow = null;
        target.secondaryControlsContainer = null;
        target.newsBtn = null;
        target.mapBtn = null;
        target.ratesBtn = null;
        target.chatBtn = null;
        target.fingerPrint = null;
        target.scanPCQRCode = null;
        target.aboutApp = null;
        target.serverDebugGroup = null;
    }
}
