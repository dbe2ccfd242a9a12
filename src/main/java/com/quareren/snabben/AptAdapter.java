/*
 * Feeds the main ListView. Incoming listings pass through filterList, which drops those below the
 * saved minimum room count or above the saved maximum rent. The kept list is copied into the
 * adapter's own list, and getView draws each row with its text, a highlight when isNew is set, and
 * a landlord logo from ImageHelper.
 */
package com.quareren.snabben;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareren.snabben.util.ImageHelper;
import com.quareren.snabben.util.PreferenceUtil;
import com.quareren.snabben.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class AptAdapter extends BaseAdapter {

    private List<Apartment> apartments = new ArrayList<>();
    private final LayoutInflater layoutInflater;
    private final PreferenceUtil preferenceUtil;

    public AptAdapter(LayoutInflater layoutInflater, PreferenceUtil preferenceUtil) {
        this.preferenceUtil = preferenceUtil;
        this.layoutInflater = layoutInflater;
    }

    private LayoutInflater getLayoutInflater() {
        return this.layoutInflater;
    }

    /**
     * Copies the input into a LinkedList before removing items through the iterator. Callers pass
     * fixed-size Arrays.asList views, which would reject remove().
     */
    List<Apartment> filterList(List<Apartment> apartments) {
        LinkedList<Apartment> filteredList = new LinkedList<>(apartments);
        Iterator<Apartment> iterator = filteredList.iterator();
        while(iterator.hasNext()) {
            Apartment apartment = iterator.next();
            // Values that Util.isInteger rejects are kept. With min rooms 3, rooms "2" is dropped.
            // With max rent 9000, rent "9500" is dropped, and rent "ask" stays.
            if (Util.isInteger(apartment.rooms) && Integer.parseInt(apartment.rooms) < preferenceUtil.getMinRooms()) {
                iterator.remove();
            } else if (Util.isInteger(apartment.rent) && Integer.parseInt(apartment.rent) > preferenceUtil.getMaxRent()) {
                iterator.remove();
            }
        }
        return filteredList;
    }

    public void setApartments(List<Apartment> apartments) {
        // Clears and refills the same list instance instead of replacing it, so the adapter keeps
        // one backing list; callers still call notifyDataSetChanged afterwards.
        this.apartments.clear();
        this.apartments.addAll(filterList(apartments));
    }

    public void setApartments(Apartment[] apartments) {
        setApartments(Arrays.asList(apartments));
    }

    @Override
    public int getCount() {
        return apartments.size();
    }

    @Override
    public Object getItem(int position) {
        return apartments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return apartments.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row arrives with convertView set, so it is inflated only when there is
        // nothing to reuse.
        if (convertView == null)
            convertView = getLayoutInflater().inflate(R.layout.apt_list_item, parent, false);

        Apartment apartment = apartments.get(position);
        TextView descView = convertView.findViewById(R.id.desc);

        // Both branches are needed because a recycled row may still carry the highlight from a
        // previous new listing.
        if (apartment.isNew)
            convertView.setBackgroundResource(R.drawable.list_item_background);
        else
            convertView.setBackgroundDrawable(null);

        descView.setText(apartment.toString());

        ImageView logoView = convertView.findViewById(R.id.landlord_logo);
        logoView.setImageResource(ImageHelper.getInstance().getImageResourceId(apartment.landlord));

        return convertView;
    }
}
