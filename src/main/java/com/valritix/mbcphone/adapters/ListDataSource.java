/*
 * Contract for list adapters that take untyped data, a loading flag and a client-profile filter,
 * and return items by position.
 */
package com.valritix.mbcphone.adapters;

import com.valritix.mbcphone.structures.ClientProfile;

import java.util.List;

public interface ListDataSource<T> {

    void setData(Object data);
    void setLoading(boolean loading);
    void setFilter(ClientProfile profile);
    void clear();
    List<T> getData();
    T getItem(int position);
}
