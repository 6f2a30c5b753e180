package com.valritix.mbcphone.activities;

import android.os.Bundle;

import app.ui.WebimChatPresenter;

/**
 * Chat with the bank: the presenter builds the chat session and puts the chat screen in place.
 */
public class ChatActivity extends BaseActivity {

    private WebimChatPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        presenter = new WebimChatPresenter(this);
        presenter.drawForm();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
