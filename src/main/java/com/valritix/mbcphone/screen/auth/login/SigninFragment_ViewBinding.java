/*
 * Connects SigninFragment's annotated fields to views in its inflated layout. The constructor
 * looks up each id in the source view and assigns the matching field. ButterKnife's required
 * lookups fail with an error naming the field when an id is missing or has the wrong type. unbind
 * reverses the work by setting every field back to null and dropping the fragment reference.
 */
package com.valritix.mbcphone.screen.auth.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.AutoNestedScrollView;
import com.valritix.mbcphone.view.styled.ChevronArrowView;

public class SigninFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until the first unbind.
   */
  private SigninFragment target;

  /**
   * Reached from ButterKnife.bind(this, v) in SigninFragment.onCreateView, with the freshly
   * inflated layout as source.
   */
  public SigninFragment_ViewBinding(SigninFragment target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", AutoNestedScrollView.class);
    target.primaryControlsContainer = Utils.findRequiredViewAsType(source, R.id.auth_primary_controls_container, "field 'primaryControlsContainer'", ViewGroup.class);
    target.secondaryControlsContainer = Utils.findRequiredViewAsType(source, R.id.auth_secondary_controls_container, "field 'secondaryControlsContainer'", ViewGroup.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.pwd, "field 'password'", EditText.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.sign_in_btn, "field 'loginBtn'", Button.class);
    target.setPinCheckbox = Utils.findRequiredViewAsType(source, R.id.set_pin, "field 'setPinCheckbox'", SwitchCompat.class);
    // Fields declared as plain View use findRequiredView, which needs no type cast.
    target.demo = Utils.findRequiredView(source, R.id.label_demo, "field 'demo'");
    target.newsBtn = Utils.findRequiredViewAsType(source, R.id.newsBtn, "field 'newsBtn'", Button.class);
    target.remindLogin = Utils.findRequiredViewAsType(source, R.id.label_remind_login_or_password, "field 'remindLogin'", TextView.class);
    target.mapBtn = Utils.findRequiredViewAsType(source, R.id.mapBtn, "field 'mapBtn'", Button.class);
    target.ratesBtn = Utils.findRequiredViewAsType(source, R.id.ratesBtn, "field 'ratesBtn'", Button.class);
    target.chatBtn = Utils.findRequiredViewAsType(source, R.id.chatBtn, "field 'chatBtn'", Button.class);
    target.arrowContainer = Utils.findRequiredViewAsType(source, R.id.arrow_container, "field 'arrowContainer'", ViewGroup.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ChevronArrowView.class);
    target.scanPCQRCode = Utils.findRequiredView(source, R.id.label_scan_pc_qr_code, "field 'scanPCQRCode'");
    target.aboutApp = Utils.findRequiredView(source, R.id.label_about_app, "field 'aboutApp'");
    target.changeServer = Utils.findRequiredView(source, R.id.label_change_server, "field 'changeServer'");
    target.addServer = Utils.findRequiredView(source, R.id.label_add_server, "field 'addServer'");
    target.serverDebugGroup = Utils.findRequiredViewAsType(source, R.id.server_debug_group, "field 'serverDebugGroup'", Group.class);
  }

    @Override
    public void unbind() {
      SigninFragment target = this.target;
      // A second unbind finds the target already cleared and returns at once.
      if (target == null) return;
      this.target = null;

      // Each field assigned in the constructor is reset here, so the fragment keeps no references
      // to the old views.
      target.scrollView = null;
      target.primaryControlsContainer = null;
      target.secondaryControlsContainer = null;
      target.login = null;
      target.password = null;
      target.loginBtn = null;
      target.setPinCheckbox = null;
      target.demo = null;
      target.newsBtn = null;
      target.remindLogin = null;
      target.mapBtn = null;
      target.ratesBtn = null;
      target.chatBtn = null;
      target.arrowContainer = null;
      target.arrow = null;
      target.scanPCQRCode = null;
      target.aboutApp = null;
      target.changeServer = null;
      target.addServer = null;
      target.serverDebugGroup = null;
    }
}
