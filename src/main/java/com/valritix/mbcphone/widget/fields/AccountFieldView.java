/*
 * Shows an account selection field: the caption as the input hint, the account description (or, if
 * that is empty, the field text passed through AccountUtils.truncateToLast12), an optional
 * formatted balance with a currency sign, a select button, a title line and an error line.
 * bindViews looks up every child view and then calls updateVisibility, which copies the form
 * field's state into them, so views must be bound before any refresh. onMeasure calls setupSizes
 * before the normal measure pass to fit the balance text and reserve matching right padding in the
 * input. Clicks on the description or the select button ask the listener to open a dictionary.
 */
package com.valritix.mbcphone.widget.fields;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.account.AccountUtils;
import app.account.AmountFormatter;
import app.account.AmountTextFormatter;
import app.account.ValueParser;
import app.util.FieldUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.Keyboard;
import com.valritix.mbcphone.view.styled.StyledAppCompatTextView;
import com.valritix.mbcphone.view.styled.StyledTextInputEditText;
import com.valritix.mbcphone.view.styled.StyledTextInputLayout;

import formfields.AccountFormField;

import listeners.FieldsListener;

public class AccountFieldView extends BaseFieldView implements View.OnClickListener {
   
	private StyledTextInputEditText editText;
	private TextView currencyView;
    private TextView accountRestView;
    /**
     * Wraps the balance text; its visibility decides whether the balance and the currency sign
     * take any width.
     */
    private View accountRestLayout;
    private StyledTextInputLayout inputLayout;
    private ImageButton selectButton;
    private TextView hintView;
    private StyledAppCompatTextView errorView;
    
	public AccountFieldView(Context context, AccountFormField field, FieldsListener listener) {
		super(context, field, listener);
	}

	// остаток занимает не больше 60% доступной ширины, поле ввода получает отступ справа под остаток, валюту и кнопку
	private void setupSizes(int widthMeasureSpec) {
        // Child 0 is the inflated layout root, and its left and right padding are taken out of the
        // available width.
        View parent = getChildAt(0);
        int padding = parent.getPaddingLeft() + parent.getPaddingRight();
        int restNeeded = 0;
        int currencyNeeded = 0;
        int buttonNeeded = 0;

        // A hidden or empty balance reserves no width.
        if (accountRestLayout.getVisibility() == VISIBLE && !TextUtils.isEmpty(accountRestView.getText())) {
            int textWidth = measureTextWidth(accountRestView, accountRestView.getText().toString());
            restNeeded = textWidth + accountRestView.getPaddingLeft() + accountRestView.getPaddingRight();
        }
        // The currency view's visibility is only changed while a balance is set, so the layout's
        // visibility is also checked to keep a leftover currency state from reserving width.
        if (currencyView.getVisibility() == VISIBLE && accountRestLayout.getVisibility() == VISIBLE) {
            currencyNeeded = currencyView.getMinWidth() + currencyView.getPaddingLeft() + currencyView.getPaddingRight();
        }
        if (selectButton.getVisibility() == VISIBLE) {
            buttonNeeded = selectButton.getMinimumWidth();
        }
        // Example: width 1000, padding 40 and button 120 give round(840 * 0.6) = 504; with a
        // currency of 60 the balance may take up to 444, so a balance needing 300 gets 300, and
        // one needing 600 is cut to 444.
        int widthShare = Math.round((widthMeasureSpec - padding - buttonNeeded) * 0.6f);
        int restLayoutWidth = Math.min(widthShare - currencyNeeded, restNeeded);
        restLayoutWidth = Math.min(restLayoutWidth, restNeeded);
        accountRestView.setWidth(restLayoutWidth);
        // The right padding keeps typed text clear of the views drawn over the input; with the
        // numbers above it is 300 + 60 + 120 = 480.
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), restLayoutWidth + currencyNeeded + buttonNeeded, editText.getPaddingBottom());
    }
    
	@Override
	public void bindViews() {
		super.bindViews();
    	editText = findViewById(R.id.account_description);
    	accountRestLayout = findViewById(R.id.account_rest_layout);
        accountRestView = findViewById(R.id.account_rest);
    	currencyView = findViewById(R.id.currency);
    	inputLayout = findViewById(R.id.inputLayout);
    	selectButton = findViewById(R.id.selectButton);
    	hintView = findViewById(R.id.fieldHint);
    	errorView = findViewById(R.id.fieldError);
    	// Called last because updateVisibility dereferences every view bound above.
    	updateVisibility();
	}
    
    @Override
    public void updateVisibility() {
    	super.updateVisibility();
		inputLayout.setHint(formField.getCaption());
        // The description takes priority; the raw field text is only shown, through
        // truncateToLast12, when no description is set.
        editText.setText(TextUtils.isEmpty(((AccountFormField) formField).getAccountDescription()) ? AccountUtils.truncateToLast12(formField.getText()) : ((AccountFormField) formField).getAccountDescription());
        // задан остаток по счету — отображаем информацию по нему
        if (!TextUtils.isEmpty(((AccountFormField) formField).getAccountRest())) {
            accountRestLayout.setVisibility(VISIBLE);
            // The stored balance string is parsed as a locale amount and formatted again by
            // AmountFormatter before display.
            accountRestView.setText(AmountFormatter.format(ValueParser.parseLocaleAmount(((AccountFormField) formField).getAccountRest(), 0.0).doubleValue()));
            if (!TextUtils.isEmpty(((AccountFormField) formField).getCurrencyCode())) {
                currencyView.setText(AmountTextFormatter.currencySign(((AccountFormField) formField).getCurrencyCode()));
                currencyView.setVisibility(VISIBLE);
            } else {
                currencyView.setVisibility(GONE);
            }
        } else {
            accountRestLayout.setVisibility(GONE);
        }
        // The select button is shown and wired only for visible fields; clearing the listener
        // keeps a hidden button from firing.
        selectButton.setVisibility(formField.isVisible() ? View.VISIBLE : View.GONE);
        selectButton.setOnClickListener(formField.isVisible() ? this : null);
        // заголовок поля, если есть
        if (!TextUtils.isEmpty(formField.getTitle())) {
        	hintView.setText(formField.getTitle());
        	hintView.setVisibility(VISIBLE);
        } else {
        	hintView.setVisibility(GONE);
        }
        if (formField.isVisible()) {
            editText.setOnClickListener(this);
        }
        errorView.setOnClickListener(this);
        updateErrorView();
    	FieldUtils.applyFieldColors(this);
    }
    
    @Override
    protected int getLayoutID() {
    	return R.layout.field_select_account;
    }
     
    @Override
    public StyledAppCompatTextView getErrorTextView() {
    	return errorView;
    }
    
    @Override
    public StyledTextInputLayout getInputLayout() {
    	return inputLayout;
    }
    
    @Override
    public StyledTextInputEditText getEditText() {
    	return editText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_description:
            case R.id.selectButton: {
            	// The context must be an Activity, or this cast throws ClassCastException.
            	Keyboard.clearFocusAndHideKeyboard((Activity) getContext());
                listener.onCallDictionary(this);
                break;
            }
            case R.id.fieldError: {
                toggleErrorLine();
                break;
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Receives the size in pixels rather than the raw spec, and runs before super.onMeasure so
        // children are measured with the new balance width and padding.
        setupSizes(MeasureSpec.getSize(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
