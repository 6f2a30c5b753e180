package com.valritix.mbcphone.activities;

/**
 * Base of the activities that host a document form (the form controller comes from the subclass).
 */
public abstract class BaseFormActivity extends BaseActivity {
}
