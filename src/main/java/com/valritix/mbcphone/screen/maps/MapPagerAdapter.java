/*
 * Supplies a two-page pager. Page 0 is a map fragment fed one combined list of office and ATM
 * points. Page 1 is a list fragment given the raw office and ATM lists and the atmsHidden flag.
 * getItem records each fragment it creates by position, so getFragmentAt can return it later.
 * filter rebuilds the shared mapPoints list in place from a query, offices before ATMs, and
 * notifies the pager; it needs the mapPoints list that getItem(0) creates.
 */
package com.valritix.mbcphone.screen.maps;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valritix.mbcphone.screen.model.docs.bank.Point;

import java.util.ArrayList;
import java.util.List;

public class MapPagerAdapter extends FragmentPagerAdapter {

    /**
     * Latest fragment created for each page index, padded with nulls for pages not yet created.
     */
    List<Fragment> fragments;
    /**
     * Points shown on the map page; getItem(0) recreates this list and filter refills it in place.
     */
    List<Point> mapPoints;
    List<Point> offices;
    List<Point> atms;
    private String query;
    private boolean atmsHidden = false;

    public MapPagerAdapter(FragmentManager fm, List<Point> offices, List<Point> atms, boolean atmsHidden) {
        super(fm);

        this.offices = offices;
        this.atms = atms;
        this.fragments = new ArrayList<>();
        this.atmsHidden = atmsHidden;
    }

    /**
     * Matches when the address or title contains query either as typed or after lowercasing both;
     * for query "Main" and address "12 main st", only the lowercase check hits.
     */
    private boolean matchesQuery(Point point) {
        return (point.address != null && (point.address.contains(query)
                || point.address.toLowerCase().contains(query.toLowerCase())))
                || (point.getTitle() != null
                && (point.getTitle().contains(query)
                || point.getTitle().toLowerCase().contains(query.toLowerCase())));
    }

    @Override
    public int getCount() {
        // Fixed count: the map at 0 and the list at 1.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (position == 0) {
            // A fresh list is filled with every office and then every ATM, because an empty query
            // skips matching; this also resets query to empty.
            mapPoints = new ArrayList<>();
            filter("");
            fragment = AtmMapFragment.newInstance(mapPoints);

        } else if (position == 1) {
            AtmListFragment atmListFragment = AtmListFragment.newInstance(offices, atms);
            atmListFragment.setAtmsHidden(atmsHidden);
            fragment = atmListFragment;
        }
        if (fragment != null) {
            // Pads the list with nulls up to the position, then stores the fragment there,
            // replacing the fragment created earlier.
            while (fragments.size() < position + 1) {
                fragments.add(null);
            }
            fragments.set(position, fragment);
        }
        return fragment;
    }

    public void filter(String query) {
        this.query = query;

        // Clearing in place keeps the same list object that getItem(0) handed to the map fragment.
        mapPoints.clear();

        // A non-empty query keeps only the offices whose address or title matches.
        if (!TextUtils.isEmpty(this.query)) {
            for (Point office : offices) {
                if (matchesQuery(office)) {
                    mapPoints.add(office);
                }
            }
        } else {
            mapPoints.addAll(offices);
        }

        // ATMs are appended after the offices, so offices always come first in mapPoints.
        if (!TextUtils.isEmpty(this.query)) {
            for (Point atm : atms) {
                if (matchesQuery(atm)) {
                    mapPoints.add(atm);
                }
            }
        } else {
            mapPoints.addAll(atms);
        }

        notifyDataSetChanged();
    }

    public Fragment getFragmentAt(int position) {
        // Returns null for a page whose fragment was never created, and also for a slot that was
        // padded with null.
        return fragments.size() < position + 1 ? null : fragments.get(position);
    }

    public List<Point> getMapPoints() {
        return mapPoints;
    }

    /**
     * Tells the pager that the pages' data is in place, so it lays out the pages it shows.
     */
    public void updateFragments() {
        notifyDataSetChanged();
    }
}
