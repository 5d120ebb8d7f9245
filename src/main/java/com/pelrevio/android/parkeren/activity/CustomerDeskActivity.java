/*
 * Shows the customer desk screen with three tappable contacts. A phone number opens in the dialer,
 * a web page opens in the browser, and an email address is handed to a mail app. Each click builds
 * one implicit intent and starts it.
 */
package com.pelrevio.android.parkeren.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.pelrevio.android.parkeren.R;

public class CustomerDeskActivity extends FragmentActivity {

	private TextView title, contact_email, heading;
	private String CUSTOMERDESKTITLE;
	private RelativeLayout callLayout;
	private View contactUrlLayout;

	protected String CUSTOMERDESK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CUSTOMERDESKTITLE = getResources().getText(R.string.customer_desk_label_customer_desk).toString();
		setContentView(R.layout.customer_desk);

		CUSTOMERDESK = getResources().getText(R.string.general_menu_info).toString();
		title = (TextView) findViewById(R.id.title);

		title.setText(CUSTOMERDESK);

		heading = (TextView) findViewById(R.id.heading);
		heading.setText(CUSTOMERDESKTITLE);
		callLayout = (RelativeLayout) findViewById(R.id.callDetails);
		callLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent();
				// ACTION_DIAL only fills in the number; the user still places the call.
				callIntent.setAction(Intent.ACTION_DIAL);
				String telephoneNumber = CustomerDeskActivity.this.getResources().getString(R.string.contact_no);
				// Uri.encode escapes characters such as spaces or '#', so the number stays one
				// tel: URI.
				callIntent.setData(Uri.parse("tel:" + Uri.encode(telephoneNumber)));
				startActivity(callIntent);
			}
		});

		contactUrlLayout = findViewById(R.id.contactUrlLayout);
		contactUrlLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.parking-operator.example/"));
				startActivity(browserIntent);
			}
		});
		contact_email = (TextView) findViewById(R.id.contactEmail);
		contact_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// This type asks for apps that handle email messages; the recipient comes from a
				// string resource.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.general_pelrevio_email) });
				startActivity(intent);
			}
		});

	}
}
