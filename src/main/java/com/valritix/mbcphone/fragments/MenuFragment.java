/*
 * Shows the main menu list with a single logout action in the toolbar. onCreate makes the
 * MenuController. onCreateView inflates the layout, sets up the toolbar and title, and has the
 * controller fill the RecyclerView. The options menu routes its action back to the same
 * controller. The controller is created only for a host in a valid state, and onCreateView checks
 * that state before using it.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.MenuController;

import app.util.ThemeUtils;
import callbacks.ActivityStateHolder;

public class MenuFragment extends BaseFragment {

    /**
     * Created in onCreate and shared by onCreateView, which draws the menu, and
     * onOptionsItemSelected, which logs out.
     */
    private MenuController menuController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return;
        }
        menuController = new MenuController();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // main_action from single_action gets the logout icon, and the icon is then tinted to
        // match the theme.
        inflater.inflate(R.menu.single_action, menu);
        MenuItem item = menu.findItem(R.id.main_action);
        item.setIcon(R.drawable.ic_logout);
        ThemeUtils.tintDrawable(this.getContext(), item.getIcon());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_menu, container, false );
        setupToolbar();
        // Registering for the options menu is what makes onCreateOptionsMenu run and add the
        // logout item.
        setHasOptionsMenu(true);
        TextView titleText = rootView.findViewById(R.id.title);
        titleText.setText(R.string.menu);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        menuController.drawMenu(recyclerView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only main_action is handled here, by logging out through the controller. Every other
        // item falls through to super.onOptionsItemSelected.
        if( menuItem.getItemId() == R.id.main_action ) {
            menuController.onLogoutClick((AppCompatActivity)getActivity());
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


}
