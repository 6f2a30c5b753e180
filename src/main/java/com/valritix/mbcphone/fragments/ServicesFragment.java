/*
 * Shows the services list. onCreate makes a ServicesController bound to this fragment.
 * onCreateView inflates the layout, sets up the toolbar and title, and has the controller draw
 * into the RecyclerView. Both steps return early when the host, as an ActivityStateHolder, reports
 * an invalid state, and onCreateView then returns null.
 */
package com.valritix.mbcphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.widget.forms.ServicesController;

import callbacks.ActivityStateHolder;

public class ServicesFragment extends BaseFragment {

    private ServicesController servicesController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return;
        }
        servicesController = new ServicesController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if( ((ActivityStateHolder)getActivity()).isInvalidState() ) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_services, container, false );
        setupToolbar();
        TextView titleText = rootView.findViewById(R.id.title);
        titleText.setText(R.string.services);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        servicesController.drawServices(recyclerView);
        return rootView;
    }



}
