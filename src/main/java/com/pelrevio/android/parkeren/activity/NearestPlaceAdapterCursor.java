/*
 * Backs GarageListActivity's list with Garage rows loaded from the Garage content provider. The
 * constructor picks the query from the activity's search mode. In keyword mode it runs a LIKE
 * search over four columns, after rejecting keywords that contain special characters; in any other
 * mode it loads all rows by city. populateList turns the cursor into Garage objects and adds
 * distances from the activity's mLocation. It sorts them nearest first when a location exists and
 * trims the list to maxListSize. The adapter shares state with the activity in both directions: it
 * reads the mode, keyword, location and error text, and writes card enablement, distanceBtwnLoc
 * and the comparator.
 */
package com.pelrevio.android.parkeren.activity;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.entity.Garage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NearestPlaceAdapterCursor extends BaseAdapter {

    /**
     * A value of 0 or less means no limit. The constructor already calls populateList, so a value
     * set afterwards takes effect only on the next populateList call.
     */
    private int maxListSize;
    private Context context;
    /**
     * Holds the rows the ListView shows, already sorted and trimmed. populateList replaces the
     * list rather than editing it in place.
     */
    ArrayList<Garage> garageList;
    private Cursor cursor;
    private final GarageListActivity garageListActivity;

    public int getMaxListSize() {
        return maxListSize;
    }

    public void setMaxListSize(int maxListSize) {
        this.maxListSize = maxListSize;
    }

    /* constructor to init some fields and also populate the list */
    public NearestPlaceAdapterCursor(final GarageListActivity garageListActivity,
            ListView listView) {
        this.garageListActivity = garageListActivity;
        context = garageListActivity;
        garageList = new ArrayList<Garage>();
        if (this.garageListActivity.mSearchMode.equals(HomeActivity.KEYWORD)) {
            // The keyword is rejected if it contains any listed character. This list includes '%'
            // and '_', which LIKE would otherwise treat as wildcards. On rejection the cursor
            // stays null, the error toast is shown, and populateList disables the card with an
            // empty list.
            if (!this.garageListActivity.mSearchKeyword.contains(".")
                    && !this.garageListActivity.mSearchKeyword.contains("#")
                    && !this.garageListActivity.mSearchKeyword.contains("@")
                    && !this.garageListActivity.mSearchKeyword.contains("^")
                    && !this.garageListActivity.mSearchKeyword.contains("\"")
                    && !this.garageListActivity.mSearchKeyword.contains("<")
                    && !this.garageListActivity.mSearchKeyword.contains(">")
                    && !this.garageListActivity.mSearchKeyword.contains("(")
                    && !this.garageListActivity.mSearchKeyword.contains(")")
                    && !this.garageListActivity.mSearchKeyword.contains("%")

                    && !this.garageListActivity.mSearchKeyword.contains("$")
                    && !this.garageListActivity.mSearchKeyword.contains("!")
                    && !this.garageListActivity.mSearchKeyword.contains(":")
                    && !this.garageListActivity.mSearchKeyword.contains(",")
                    && !this.garageListActivity.mSearchKeyword.contains("{")
                    && !this.garageListActivity.mSearchKeyword.contains("}")
                    && !this.garageListActivity.mSearchKeyword.contains("[")
                    && !this.garageListActivity.mSearchKeyword.contains("]")
                    && !this.garageListActivity.mSearchKeyword.contains("?")
                    && !this.garageListActivity.mSearchKeyword.contains("/")
                    && !this.garageListActivity.mSearchKeyword.contains("\\")
                    && !this.garageListActivity.mSearchKeyword.contains("`")
                    && !this.garageListActivity.mSearchKeyword.contains("~")
                    && !this.garageListActivity.mSearchKeyword.contains("=")

                    && !this.garageListActivity.mSearchKeyword.contains("+")
                    && !this.garageListActivity.mSearchKeyword.contains("&")
                    && !this.garageListActivity.mSearchKeyword.contains("*")
                    && !this.garageListActivity.mSearchKeyword.contains("_")
                    && !this.garageListActivity.mSearchKeyword.contains("-")) {

                // The keyword is bound as a parameter, so a quote in it needs no escaping.
                String selection = "city like ? COLLATE NOCASE OR zipcode like ? COLLATE NOCASE OR address like ? COLLATE NOCASE OR name like ? COLLATE NOCASE ";
                // Wrapping the keyword in '%' makes it match anywhere in the column. For example,
                // "gent" matches a city "Gentbrugge" or an address containing "Gentstraat".
                String wildcard = "%" + this.garageListActivity.mSearchKeyword + "%";

                String[] selectionArgs = { wildcard, wildcard, wildcard, wildcard };
                String orderBy = "city ASC ,name ASC ";

                cursor = this.garageListActivity.managedQuery(Garage.CONTENT_URI, null, selection,
                        selectionArgs, orderBy);
                // A valid keyword with no matches gets the same toast as a rejected one.
                // populateList then sees zero rows and disables the card.
                if (cursor.getCount() == 0) {
                    Toast.makeText(this.garageListActivity, this.garageListActivity.invalidSearch,
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this.garageListActivity, this.garageListActivity.invalidSearch,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any mode other than KEYWORD loads every garage. This city order is kept only when no
            // location is known, since populateList otherwise re-sorts by distance.
            String orderBy = "city asc ";

            cursor = this.garageListActivity.managedQuery(Garage.CONTENT_URI, null, null, null,
                    orderBy);
        }
        populateList();

    }

    @Override
    public int getCount() {
        return garageList.size();
    }

    @Override
    public Object getItem(int position) {
        return garageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {

        TextView location;
        TextView location_Details_One;
        TextView location_Details_Two;
        TextView iconText;
        TextView distance;
        TextView parkingNo;
        TextView city;
        ImageView icon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        /* viewholder pattern for efficency */
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nearest_place_listview,
                    parent, false);
            holder = new ViewHolder();
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.location_Details_One = (TextView) convertView
                    .findViewById(R.id.location_Details_One);
            holder.location_Details_Two = (TextView) convertView
                    .findViewById(R.id.location_Details_Two);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_ThumbNail);
            holder.iconText = (TextView) convertView.findViewById(R.id.iv_ThumbNailText);
            holder.parkingNo = (TextView) convertView.findViewById(R.id.parking_No);
            holder.city = (TextView) convertView.findViewById(R.id.location_Details_city);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        Garage nearestMainObj = (Garage) getItem(position);
        // Each row bind re-enables the activity's card, undoing the disable in populateList once
        // rows exist.
        garageListActivity.card.setEnabled(true);
        holder.location.setText(nearestMainObj.getName());
        holder.icon.setVisibility(View.VISIBLE);
        holder.location_Details_One.setText(nearestMainObj.getAddress());
        holder.location_Details_Two.setText(nearestMainObj.getZipCode());

        // Distance is in km and shown with two decimals and a comma separator. For example, 3.456
        // becomes "3.46 km" and then "3,46 km". Zero or less shows a blank, which is the case when
        // no location was known.
        if (nearestMainObj.getDistance() > 0) {
            garageListActivity.distanceBtwnLoc = String.format("%.2f km", nearestMainObj.getDistance())
                    .replace('.', ',');
        } else {
            garageListActivity.distanceBtwnLoc = "";
        }

        holder.distance.setText(garageListActivity.distanceBtwnLoc);
        // Every branch sets the icon, its visibility and both texts, because a recycled row would
        // otherwise keep the previous garage's values.
        if (nearestMainObj.getAvaliableSpaces() != null) {
            holder.parkingNo.setText(nearestMainObj.getAvaliableSpaces());
            // An empty value hides the icon and clears both texts, the same as null below. By
            // contrast, MapsActivity treats an empty value as available.
            if (nearestMainObj.getAvaliableSpaces().equals("")) {
                holder.icon.setImageResource(R.drawable.ivol);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.iconText.setText("");
                holder.parkingNo.setText("");
            } else {
                // Text that is not a number makes parseInt throw NumberFormatException. "0" shows
                // the full icon, and any other number shows the available icon with the count in
                // parkingNo.
                int availableParkingSpot = Integer.parseInt(nearestMainObj.getAvaliableSpaces());

                if (availableParkingSpot == 0) {
                    holder.icon.setImageResource(R.drawable.ivol);
                    holder.iconText
                            .setText(context.getResources().getString(R.string.search_result_text_full));
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setImageResource(R.drawable.ivrij);
                    holder.iconText
                            .setText(context.getResources().getString(R.string.search_result_text_available));
                    holder.icon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.icon.setImageResource(R.drawable.ivol);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.iconText.setText("");
            holder.parkingNo.setText("");
        }
        holder.city.setText(nearestMainObj.getCity());

        return convertView;
    }

    /* method to populate the list. Used in constructor */
    public void populateList() {
        if (cursor != null && cursor.getCount() != 0) {
            cursor.requery();
            cursor.moveToFirst();

            garageList = new ArrayList<Garage>();
            while (!cursor.isAfterLast()) {
                Garage garage = new Garage();
                garage.populateData(cursor);
                Location loc2 = new Location("point B");
                loc2.setLatitude(garage.getLatitude());
                loc2.setLongitude(garage.getLongitude());

                if (garageListActivity.mLocation != null) {
                    // distanceTo returns metres, and dividing by 1000 stores kilometres. For
                    // example, 2500 m becomes 2.5. Without a location the garage's distance is
                    // left unset.
                    float distance = garageListActivity.mLocation.distanceTo(loc2) / 1000f;
                    garage.setDistance(distance);
                }
                garageList.add(garage);

                cursor.moveToNext();
            }

            if (garageListActivity.mLocation != null) {
                // Sorts in ascending distance, so the nearest garage comes first. Collections.sort
                // is stable, so garages at equal distance keep the query's order.
                garageListActivity.comparator = new Comparator<Garage>() {
                    @Override
                    public int compare(Garage lhs, Garage rhs) {
                        return lhs.getDistance() * 10000 > rhs.getDistance() * 10000 ? 1 : lhs
                                .getDistance() * 10000 < rhs.getDistance() * 10000 ? -1 : 0;
                    }
                };

                Collections.sort(garageList, garageListActivity.comparator);
            }

            ArrayList<Garage> tempList = new ArrayList<Garage>();
            // For example, maxListSize 5 with 12 garages keeps the first 5, which are the nearest
            // five when a location is known. With 3 garages all 3 stay.
            if (maxListSize > 0) {
                int listItemsTarget = Math.min(maxListSize, garageList.size());

                for (int i = 0; i < listItemsTarget; i++) {
                    tempList.add(garageList.get(i));
                }

                garageList = tempList;
            }

            notifyDataSetChanged();
        } else {
            // Disable the card view
            if (garageListActivity != null && garageListActivity.card != null)
                garageListActivity.card.setEnabled(false);
        }
    }
}
