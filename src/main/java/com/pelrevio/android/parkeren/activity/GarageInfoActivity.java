/*
 * Shows the details of one garage that arrives as a parcelable extra under EXTRA_GARAGE. onCreate
 * fills in the payment icons, address, height, capacity, phone and weekly opening hours, then
 * wires up the call, route, share and incident actions. Opening hours are read from the
 * OpeningHours content provider and filtered in memory by the garage identifier. Tapping the route
 * area creates a CurrentLocation once and starts a search. Its result comes back through
 * locationResponseSuccess, which opens directions from the device to the garage, or through
 * locationResponseFailed, which shows a toast.
 */
package com.pelrevio.android.parkeren.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.pelrevio.android.parkeren.R;

import com.pelrevio.android.parkeren.entity.Garage;
import com.pelrevio.android.parkeren.entity.OpeningHours;
import com.pelrevio.android.parkeren.services.CurrentLocationCallBack;
import com.pelrevio.android.parkeren.utils.CurrentLocation;

import java.util.ArrayList;

public class GarageInfoActivity extends PelreVioBaseActivity implements CurrentLocationCallBack {

	public static final String EXTRA_GARAGE = "GARAGE";
	/**
	 * Parallel to paymentDrawables: the keyword at index i selects the drawable at the same index,
	 * so both arrays must keep the same length and order when a payment method is added or
	 * removed.
	 */
	private static final String[] paymentKeywords = new String[] { "VP", "MO",
			"VS", "MC", "AE", "MM", "NS", "CS", "QK", "DC", "QC", "YB", "PIN" };
	private static final int[] paymentDrawables = new int[] {
			R.drawable.ipaymentvpay, R.drawable.ipaymentmaestro,
			R.drawable.ipaymentvisa, R.drawable.ipaymentmaster,
			R.drawable.ipaymentamerican, R.drawable.ipaymentmobilitymix,
			R.drawable.ipaymentnsbusinesscard, R.drawable.ipaymentcash,
			R.drawable.ipaymentqkey, R.drawable.ipaymentdinersclub,
			R.drawable.ipaymentqcard, R.drawable.ipaymentyellowbrick,
			R.drawable.ipaymentpin };

	/**
	 * Icons fill these slots from left to right in rows of four. With 13 keywords, at most 13 of
	 * the 16 slots get a real icon, so the fill loop below can never index past the end.
	 */
	private static final int[] paymentImageViews = new int[] {
			R.id.paymentImage_1, R.id.paymentImage_2, R.id.paymentImage_3,
			R.id.paymentImage_4, R.id.paymentImage_5, R.id.paymentImage_6,
			R.id.paymentImage_7, R.id.paymentImage_8, R.id.paymentImage_9,
			R.id.paymentImage_10, R.id.paymentImage_11, R.id.paymentImage_12,
			R.id.paymentImage_13, R.id.paymentImage_14, R.id.paymentImage_15,
			R.id.paymentImage_16 };

	private static final String TAG = "GarageInfoActivity";
	private TextView detailsAvailableSpots;
	private TextView detailsHeight;
	private TextView addressDetails;
	private TextView detailsZipcode;
	private TextView detailsLocation;
	private TextView title;
	private TextView phoneNo;

	private RelativeLayout callLayout;
	private RelativeLayout placeDetailsLayout;
	private CurrentLocation currentLocation;
	private Intent garageDetailsIntent;
	private ProgressDialog progressDialog;
	private Garage garage;

	private TextView mondayOpeningHours;
	private TextView tuesdayOpeningHours;
	private TextView wednesdayOpeningHours;
	private TextView thursdayOpeningHours;
	private TextView fridayOpeningHours;
	private TextView saturdayOpeningHours;
	private TextView sundayOpeningHours;
	private TextView mondayClosingHours;
	private TextView tuesdayClosingHours;
	private TextView wednesdayClosingHours;
	private TextView thursdayClosingHours;
	private TextView fridayClosingHours;
	private TextView saturdayClosingHours;
	private TextView sundayClosingHours;

	private View ivRouteContainer;
	private View ivBelContainer;
	private View facebookLayout;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.garage_info);
		garageDetailsIntent = getIntent();

		// get the passed garage object
		garage = garageDetailsIntent.getParcelableExtra(EXTRA_GARAGE);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.garage_info_title);
		// This counts the matched methods and is also the next free slot. A keyword matches when
		// it occurs anywhere in the payment methods string, so icons appear in paymentKeywords
		// order, not in the order of the string.
		int iPaymentImageViewIndex = 0;
		String sPaymentMethods = garage.getPaymentMethods();
		int keyId;
		for (keyId = 0; keyId < paymentKeywords.length; keyId++) {
			String sPaymentKeyword = paymentKeywords[keyId];
			if (sPaymentMethods.contains(sPaymentKeyword)) {
				ImageView payment = (ImageView) findViewById(paymentImageViews[iPaymentImageViewIndex]);
				payment.setImageResource(paymentDrawables[keyId]);
				payment.setVisibility(View.VISIBLE);
				iPaymentImageViewIndex++;
			}
		}

		// Fills the rest of the last row of four with placeholders and hides
		// the remaining image views
		int lastFilledImage = iPaymentImageViewIndex - 1;
		// With 6 matches, lastFilledImage is 5 and the row end is (5/4+1)*4 = 8, so slots 6 and 7
		// get placeholders and slots 8 to 15 are hidden. With no matches, lastFilledImage is -1,
		// integer division gives 0, and slots 0 to 3 show placeholders.
		for (int p = iPaymentImageViewIndex; p < paymentImageViews.length; p++) {

			ImageView payment = (ImageView) findViewById(paymentImageViews[p]);
			if (p >= (lastFilledImage / 4 + 1) * 4) {
				payment.setVisibility(View.GONE);
			} else {
				payment.setImageResource(R.drawable.paymentplaceholder);
				payment.setVisibility(View.VISIBLE);
			}
		}

		TextView name = (TextView) findViewById(R.id.garageName);
		name.setText(garage.getName());
		phoneNo = (TextView) findViewById(R.id.contactNo);

		callLayout = (RelativeLayout) findViewById(R.id.callDetails);

		garageDetailsIntent = new Intent();
		addressDetails = (TextView) findViewById(R.id.location_Details_One);
		detailsZipcode = (TextView) findViewById(R.id.location_Details_Two);
		detailsLocation = (TextView) findViewById(R.id.location);
		detailsHeight = (TextView) findViewById(R.id.heightValue);
		detailsAvailableSpots = (TextView) findViewById(R.id.parkingValue);

		mondayOpeningHours = (TextView) findViewById(R.id.mondayOpeningTime);
		tuesdayOpeningHours = (TextView) findViewById(R.id.tuesdayOpeningTime);
		wednesdayOpeningHours = (TextView) findViewById(R.id.wednesdayOpeningTime);
		thursdayOpeningHours = (TextView) findViewById(R.id.thursdayOpeningTime);
		fridayOpeningHours = (TextView) findViewById(R.id.fridayOpeningTime);
		saturdayOpeningHours = (TextView) findViewById(R.id.saturdayOpeningTime);
		sundayOpeningHours = (TextView) findViewById(R.id.sundayOpeningTime);
		mondayClosingHours = (TextView) findViewById(R.id.mondayClosingTime);
		tuesdayClosingHours = (TextView) findViewById(R.id.tuesdayClosingTime);
		wednesdayClosingHours = (TextView) findViewById(R.id.wednesdayClosingTime);
		thursdayClosingHours = (TextView) findViewById(R.id.thursdayClosingTime);
		fridayClosingHours = (TextView) findViewById(R.id.fridayClosingTime);
		saturdayClosingHours = (TextView) findViewById(R.id.saturdayClosingTime);
		sundayClosingHours = (TextView) findViewById(R.id.sundayClosingTime);

		ivRouteContainer = findViewById(R.id.iv_RouteContainer);
		ivBelContainer = findViewById(R.id.iv_belContainer);

		/*
		 * Set the garage attributes value in the respective widgets
		 */

		addressDetails.setText(garage.getAddress());
		detailsZipcode.setText(garage.getZipCode());
		detailsLocation.setText(garage.getCity());
		// The height stays empty rather than showing a bare unit when the garage has no maximum
		// height.
		String height = "";
		if (!TextUtils.isEmpty(garage.getMaxHeight())) {
			height = garage.getMaxHeight() + " cm";
		}
		detailsHeight.setText(height);
		// A null total space is shown as an empty string instead of being passed to setText.
		detailsAvailableSpots.setText((garage.getTotalSpace()!=null)?garage.getTotalSpace():"");
		phoneNo.setText(garage.getPhone());

		/*
		 * Fetching the opening and closing hours of each garage Based on the
		 * garage id we will retrieve the values from the content provider
		 */

		ArrayList<OpeningHours> openingHrsList = new ArrayList<OpeningHours>();
		// Every opening-hours row is fetched without a selection, and the loop keeps only rows
		// whose dynamic id equals this garage's identifier. managedQuery ties the cursor to the
		// activity lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(OpeningHours.CONTENT_URI, null, null,
				null, null);
		// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop does not run and
		// every day view keeps its layout text.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			OpeningHours entity = new OpeningHours();
			entity.populateData(cursor);
			if (garage.getIdentifier().equals(entity.getDynamicId())) {
				openingHrsList.add(entity);
			}
			cursor.moveToNext();
		}
		// Each row is routed by the two-letter prefix of its day to one weekday's pair of views,
		// with a leading dash on the closing time so the pair reads as a range. If two rows share
		// a prefix, the later row wins.
		for (OpeningHours openingHours : openingHrsList) {

			if (openingHours.getDay().startsWith("MA")) {
				mondayOpeningHours.setText(openingHours.getOpeningTime());
				mondayClosingHours.setText("- "
						+ openingHours.getClosingTime());
			}
			if (openingHours.getDay().startsWith("DI")) {
				tuesdayOpeningHours.setText(openingHours.getOpeningTime());
				tuesdayClosingHours.setText("- "
						+ openingHours.getClosingTime());
			}
			if (openingHours.getDay().startsWith("WO")) {
				wednesdayOpeningHours.setText(openingHours.getOpeningTime());
				wednesdayClosingHours.setText("- "
						+ openingHours.getClosingTime());
			}
			if (openingHours.getDay().startsWith("DO")) {
				thursdayOpeningHours.setText(openingHours.getOpeningTime());
				thursdayClosingHours.setText("- "
						+ openingHours.getClosingTime());
			}
			if (openingHours.getDay().startsWith("VR")) {
				fridayOpeningHours.setText(openingHours.getOpeningTime());
				fridayClosingHours.setText("- "
						+ openingHours.getClosingTime());
			}
			if (openingHours.getDay().startsWith("ZA")) {
				saturdayOpeningHours.setText(openingHours.getOpeningTime());
				saturdayClosingHours.setText("- "
						+ openingHours.getClosingTime());
			}
			if (openingHours.getDay().startsWith("ZO")) {
				// An empty Sunday opening time shows a lone dash in the opening view.
				if (openingHours.getOpeningTime().equals(""))
					sundayOpeningHours.setText("-");
				else {
					sundayOpeningHours.setText(openingHours.getOpeningTime());
					sundayClosingHours.setText("- "
							+ openingHours.getClosingTime());
				}
			}
		}
		callLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is URI-encoded after tel: so characters such as a plus sign or spaces
				// survive parsing. ACTION_DIAL opens the dialer with the number filled in but does
				// not place the call.
				Intent mTelephoneIntent = new Intent();
				mTelephoneIntent.setAction(Intent.ACTION_DIAL);
				String telephoneNumber = garage.getPhone();
				mTelephoneIntent.setData(Uri.parse("tel:"
						+ Uri.encode(telephoneNumber)));
				startActivity(mTelephoneIntent);

			}
		});
		placeDetailsLayout = (RelativeLayout) findViewById(R.id.placeDetails);

		placeDetailsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// start locating current location and redirect the response to
				// the current class
				if (currentLocation == null) {
					// The CurrentLocation is created on the first tap, with this activity as its
					// callback, and reused afterwards. Each tap starts a new search.
					currentLocation = new CurrentLocation(
							GarageInfoActivity.this, GarageInfoActivity.this);
				}
				currentLocation.searchLocation();

			}

		});

		// This listener stays registered and runs on every layout pass. It sets new params only
		// when a width changed, since setting them requests another pass.
		View contentView=findViewById(android.R.id.content);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// give the route and call containers the same width
				adjustRouteAndCallWidth();
			}

		});
		findViewById(R.id.facebookIconLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// City and name become URL path segments, with every character outside A-Z,
					// a-z and 0-9 replaced by a hyphen; for example "Park & Ride" becomes
					// "Park---Ride".
					String shareUrl = String.format("http://www.garages.example/nl/parkeren/per-stad/%s/%s",  
							garage.getCity().replaceAll("[^A-Za-z0-9]", "-"),
							garage.getName().replaceAll("[^A-Za-z0-9]", "-"));
					// getPackageInfo throws when the target app is not installed. The catch below
					// turns that, or any other failure in this block, into a toast instead of
					// starting the send.
					GarageInfoActivity.this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
					intent.setPackage("com.facebook.katana");
					intent.setType("text/plain");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(GarageInfoActivity.this, R.string.general_msg_facebook_not_available, Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.twitterIconLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					String shareUrl = String.format("http://www.garages.example/nl/parkeren/per-stad/%s/%s", 
							garage.getCity().replaceAll("[^A-Za-z0-9]", "-"),
							garage.getName().replaceAll("[^A-Za-z0-9]", "-"));
					// This uses the same install check as the other share action, but the link is
					// prefixed with the formatted share text and a newline.
					GarageInfoActivity.this.getPackageManager().getPackageInfo("com.twitter.android", 0);
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					String shareText = getResources().getString(R.string.twitter_share_text, garage.getName())+"\n"+shareUrl;

					intent.putExtra(Intent.EXTRA_TEXT, shareText);
					intent.setPackage("com.twitter.android");
					intent.setType("text/plain");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(GarageInfoActivity.this, R.string.general_msg_twitter_not_available, Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.reportIncidentLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GarageInfoActivity.this, ReportIncidentActivity.class);
				// The same Garage parcelable is forwarded under the same extra key that this
				// activity reads.
				intent.putExtra(EXTRA_GARAGE, garage);
				startActivity(intent);
			}
		});
	}

	@Override
	public void locationResponseSuccess(final Location location) {
		// The location search is stopped once a fix arrives, before navigation starts.
		currentLocation.abondonSearchLocation();
		// redirect to navigation and use current location as source and garage
		// location as destination
		String sourceLatitude;
		String sourceLongitude;
		sourceLatitude = Double.toString(location.getLatitude());
		sourceLongitude = Double.toString(location.getLongitude());
		// This builds a directions query string: a fix of 52.1, 4.3 gives saddr=52.1,4.3& followed
		// by daddr= and the garage latitude and longitude.
		String pickuplocation = "http://maps.google.com/maps?";
		if (sourceLatitude != null && sourceLongitude != null) {
			pickuplocation += "saddr=" + sourceLatitude + "," + sourceLongitude
					+ "&";
		}
		pickuplocation += "daddr=" + garage.getLatitude()
				+ "," + garage.getLongitude();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pickuplocation));
		// The intent is bound to one maps activity by package and class name rather than being
		// left to the system to resolve.
		intent.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		startActivity(intent);
	}

	@Override
	public void locationResponseFailed(final int reason) {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		// The reason codes are constants from the base types. Any reason other than these two
		// shows nothing.
		if (NO_INTERNET_SERVICE == reason) {
			Toast.makeText(
					this,
					getResources()
							.getText(
									R.string.general_error_message_information_retrieve_failed),
									Toast.LENGTH_LONG).show();
		} else if (NO_LOCATION_SERVICE == reason) {
			Toast.makeText(
					this,
					getResources().getText(
							R.string.general_error_message_cannot_search_local_area),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both containers get the larger of their current laid-out widths; for example, route 120 px
	 * and call 150 px both become 150. getWidth is only meaningful after a layout pass, which is
	 * why this runs from the global layout listener.
	 */
	private void adjustRouteAndCallWidth() {
		ViewGroup.LayoutParams routeLp = ivRouteContainer.getLayoutParams();
		ViewGroup.LayoutParams callLp = ivBelContainer.getLayoutParams();
		int oldRouteWidth = routeLp.width;
		int oldCallWidth = callLp.width;
		if (ivRouteContainer.getWidth() < ivBelContainer.getWidth()) {
			callLp.width = ivBelContainer.getWidth();
			routeLp.width = ivBelContainer.getWidth();
		} else {
			callLp.width = ivRouteContainer.getWidth();
			routeLp.width = ivRouteContainer.getWidth();
		}
		if (routeLp.width != oldRouteWidth || callLp.width != oldCallWidth) {
			ivRouteContainer.setLayoutParams(routeLp);
			ivBelContainer.setLayoutParams(callLp);
		}

	}

}
