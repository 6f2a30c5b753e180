/*
 * Main screen with bottom navigation, whose BottomNavigationController keeps a stack of visited
 * item ids as history. On first start it shows the home item. After recreation it restores the
 * selected item and the history stack from the saved bundle. Back on the home item asks whether to
 * exit and logs off on confirmation. On any other item it drops the current entry and reopens the
 * previous one. A new intent with NAV_ITEM_ID switches directly to that item and passes the extras
 * along.
 */
package com.valritix.mbcphone.activities;

import android.content.Intent;
import android.os.Bundle;

import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import java.util.ArrayList;
import java.util.Stack;

import app.ui2.BottomNavigationController;

public class MainScreenActivity extends BaseActivity {

    private BottomNavigationController navigator;

    /**
     * Callback for the exit dialog. Only a confirmed answer logs off, and the bundle is not used.
     */
    private static void onExitConfirmed(Bundle b, boolean confirmed)
    {
        if (confirmed) {
            MBSClient.getInstance().getDrawerController().logoff();
        }
    }

    private void confirmExit()
    {
        DialogUtils.showTextOnlyDialog(this,
                getString(R.string.are_you_sure_to_exit), MainScreenActivity::onExitConfirmed);
    }

    public BottomNavigationController getNavigator() {
        return navigator;
    }

    @Override
    public void onBackPressed() {

        int currentItem = navigator.getSelectedItemId();
        if (currentItem == R.id.bottom_menu_item_home){
            //Спросим не надо ли выйти из приложения
            confirmExit();

        } else {
            // With a history of [A, B], the first pop removes B and the second yields A, which is
            // then shown. With one entry or none, back does nothing.
            if (navigator.getHistory().size() > 1) {
                // pop current
                navigator.getHistory().pop();
                // show previous
                navigator.showFragment(navigator.getHistory().pop(), null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldAbortCreate()) {
            return;
        }
        setContentView(R.layout.main_screen_activity);
        navigator = new BottomNavigationController(this, findViewById(R.id.navigation));
        Stack<Integer> stack = new Stack<>();

        int itemId;

        // The stack starts empty on a fresh start. After recreation it is filled from NAV_STACK in
        // order, so the last list element becomes the top of the stack.
        if (savedInstanceState == null) {
            itemId = navigator.getHomeItemId();

        } else {
            itemId = savedInstanceState.getInt("NAV_ITEM_ID");
            ArrayList<Integer> arr = savedInstanceState.getIntegerArrayList("NAV_STACK");
            if (arr != null) {
                stack.addAll(arr);
            }
        }
        navigator.setHistory(stack);

        // After recreation the item is only selected and the menu refreshed, with no showFragment
        // call.
        if (savedInstanceState == null) {
            navigator.showFragment(itemId, null);

        } else {
            navigator.selectItem(itemId);
            navigator.refreshMenu();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Bundle args = intent.getExtras();
        // Only intents carrying NAV_ITEM_ID change the screen, and their whole extras bundle is
        // passed to the shown fragment.
        if( args != null && args.containsKey("NAV_ITEM_ID")) {
            navigator.showFragment(args.getInt("NAV_ITEM_ID"), args);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("NAV_ITEM_ID",  navigator.getSelectedItemId());
        // The history is copied into an ArrayList, because a bundle stores integer lists, not
        // stacks.
        savedInstanceState.putIntegerArrayList("NAV_STACK", new ArrayList<>(navigator.getHistory()));
    }
}
