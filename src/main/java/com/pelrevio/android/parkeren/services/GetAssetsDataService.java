package com.pelrevio.android.parkeren.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.entity.OpeningHours;
import com.pelrevio.android.parkeren.network.XmlParser;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Seeds the garage and opening hours providers from XmlParser.parseLocations, but only when the
 * garage table holds no rows.
 */
public class GetAssetsDataService implements Runnable {
    private static final String TAG = GetAssetsDataService.class
            .getSimpleName();
    Context mContext;
    /**
     * Resolver for the garage and opening hours providers.
     */
    ContentResolver mResolver;
    ArrayList<Garage> garageList;

    public GetAssetsDataService(Context ctx) {
        mContext = ctx;
        mResolver = mContext.getContentResolver();
    }

    @Override
    public void run() {

    	Cursor queryCursor = null;
    	int newCount=0;
    	try
    	{
	    	//Check if the locations and also opening hours have been added to the sqlite db
	        String[] projection = new String[] { BaseColumns._ID};
	
	        // Only the row count matters, so only _ID is projected. The finally block closes the
	        // cursor even if getCount throws.
	        queryCursor  = mResolver.query(Garage.CONTENT_URI,
	        		projection, null, null, null);
	        newCount = queryCursor.getCount();
    	}
    	finally
    	{
    		if (queryCursor != null)
    			queryCursor.close();
    	}
        // If is initial db run then get data
        if(newCount==0)
        {
			garageList = XmlParser.parseLocations(mContext,null);
	
	    	// The array is sized to the list, so garage i always lands in garageValues[i]. A null
	    	// or empty list leaves both tables untouched.
	    	ContentValues[] garageValues = new ContentValues[garageList != null ? garageList.size() : 0];
	    	LinkedList<ContentValues> openingCollection = new LinkedList<ContentValues>();
	    	ArrayList<OpeningHours> openingList;
	    	// Preparing two bulk inserts
	        if(garageList!=null && garageList.size()>0)
	        {
	        	
	        	/* __________________________*
	        	 * Collect all opening hours * 
	        	 * ________________________ */
	        	
	        	mResolver.delete(Garage.CONTENT_URI,null,null);
	        	Garage garageObj;
	        	
	        	// Opening hours from every garage are flattened into one list, so each table takes
	        	// a single bulkInsert.
	        	for(int i = 0; i<garageList.size();i++)
	        	{
	        		garageObj = garageList.get(i);
	        		openingList = garageObj.getOpeningHoursList();
	        		// Go through all the opening hours for this locations
	        		if(openingList!=null && openingList.size()>0)
	        		{
	            		int openingCounter = 0;
	            		for(;openingCounter<openingList.size(); openingCounter++)
	            		{
	            			// Add every opening hourobject to a collection
	            			// on the same query these will be saved
	            			openingCollection.add(openingList.get(openingCounter).getOpeningHoursContentValue());
	            		}
	        		}

	        		garageValues[i] = garageList.get(i).getLocationsContentValue();
	            }
	        	
	        	
	        	/*
	        	 * bulk insert the locations list
	        	 */
	        	
				mResolver.bulkInsert(Garage.CONTENT_URI,
						garageValues);
				
				// inserting the opening hours collection
				ContentValues[] openingValues = openingCollection.toArray(new ContentValues[0]);
				// Opening hours are inserted after the garages. For example, 3 garages with 2
				// opening hours each insert 3 rows, then 6 rows.
				mResolver.bulkInsert(OpeningHours.CONTENT_URI,
						openingValues);
				
	        }
        }
    }
}
