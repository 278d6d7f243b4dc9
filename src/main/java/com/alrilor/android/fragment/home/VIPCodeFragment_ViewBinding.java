/*
 * Finds the VIP code form's views in a layout, assigns them to the VIPCodeFragment's fields and
 * sends clicks on the card, the query and redeem buttons and the wrapper to the fragment. unbind
 * nulls those fields, then removes each listener through the views held here, and it throws if
 * called twice.
 */
package com.alrilor.android.fragment.home;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beardedhen.androidbootstrap.BootstrapAlert;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.zenreren.android.R;
import com.maxpilotto.creditcardview.CreditCardView;

/**
 * Binds the VIP code form and wires the card, query, redeem and wrapper clicks for ButterKnife.
 */
public class VIPCodeFragment_ViewBinding implements Unbinder {
  private VIPCodeFragment target;

  /**
   * Kept so unbind can detach listeners after the fragment's fields are cleared.
   */
  private View cardView;
  private View btnQueryVipcodeView;
  private View btnRedeemView;
  private View vipcodeRedeemWrapperView;

  @UiThread
  public VIPCodeFragment_ViewBinding(final VIPCodeFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if source lacks this id, before any field is set.
    view = Utils.findRequiredView(source, R.id.card, "field 'card' and method 'carkClicked'");
    target.card = Utils.castView(view, R.id.card, "field 'card'", CreditCardView.class);
    cardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam hands carkClicked the clicked view as a CreditCardView; castView has already
        // checked the same view while binding card.
        target.carkClicked(Utils.castParam(p0, "doClick", 0, "carkClicked", 0, CreditCardView.class));
      }
    });
    target.vipcodeAlert = Utils.findRequiredViewAsType(source, R.id.vipcode_alert, "field 'vipcodeAlert'", BootstrapAlert.class);
    target.passAlert = Utils.findRequiredViewAsType(source, R.id.vipcode_pass_alert, "field 'passAlert'", BootstrapAlert.class);
    target.vipcodeInput = Utils.findRequiredViewAsType(source, R.id.input_vipcode, "field 'vipcodeInput'", EditText.class);
    target.passInput = Utils.findRequiredViewAsType(source, R.id.input_pass, "field 'passInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_query_vipcode, "field 'btnQueryVIPCode' and method 'onQueryVIPCode'");
    target.btnQueryVIPCode = Utils.castView(view, R.id.btn_query_vipcode, "field 'btnQueryVIPCode'", BootstrapButton.class);
    btnQueryVipcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onQueryVIPCode takes no argument, so the clicked view is dropped; the same holds for
        // onRedeemVIPCode.
        target.onQueryVIPCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_redeem, "field 'redeemBtn' and method 'onRedeemVIPCode'");
    target.redeemBtn = Utils.castView(view, R.id.btn_redeem, "field 'redeemBtn'", CircularProgressButton.class);
    btnRedeemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedeemVIPCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.vipcode_redeem_wrapper, "field 'redeemWrapper' and method 'wrapperClicked'");
    // redeemWrapper is stored as a plain View with no type check, and the same object backs
    // vipcodeRedeemWrapperView.
    target.redeemWrapper = view;
    vipcodeRedeemWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wrapperClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VIPCodeFragment target = this.target;
    // A repeat call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
    target.vipcodeAlert = null;
    target.passAlert = null;
    target.vipcodeInput = null;
    target.passInput = null;
    target.btnQueryVIPCode = null;
    target.redeemBtn = null;
    target.redeemWrapper = null;

    // Detaching the listeners releases the anonymous objects that hold the fragment. All four
    // views are non-null, because the constructor fails on any missing id.
    cardView.setOnClickListener(null);
    cardView = null;
    btnQueryVipcodeView.setOnClickListener(null);
    btnQueryVipcodeView = null;
    btnRedeemView.setOnClickListener(null);
    btnRedeemView = null;
    vipcodeRedeemWrapperView.setOnClickListener(null);
    vipcodeRedeemWrapperView = null;
  }
}
