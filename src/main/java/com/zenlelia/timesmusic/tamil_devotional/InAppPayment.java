/*
 * Screen for buying one song: it shows the title of the song passed in the intent. When the radio0
 * view is tapped, it builds a payment request for that song and hands it to the PaymentActivity
 * base class.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import mp.PaymentActivity;
import mp.PaymentRequest;

public class InAppPayment extends PaymentActivity implements View.OnClickListener {

	TextView validity, radio0, radio1, radio2, radio3;

	String[] sngData;

	long noOfdays;

	ImageView image;
	String regIMEI;

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the purchase screen out of screenshots and the recent-apps preview.
		getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
		setContentView(R.layout.songpurchace);

		validity = (TextView) findViewById(R.id.payment_text1);

		radio0 = (TextView) findViewById(R.id.radio0);
		radio1 = (TextView) findViewById(R.id.radio1);
		radio2 = (TextView) findViewById(R.id.radio2);
		radio3 = (TextView) findViewById(R.id.radio3);

		radio0.setOnClickListener(this);
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		radio3.setOnClickListener(this);

		// Expects a songData string array extra; without it sngData stays null and the title
		// lookup below throws.
		if (getIntent() != null) {
			sngData = getIntent().getStringArrayExtra("songData");

		}

		image = (ImageView) findViewById(R.id.payment_image);
		validity.setText("Purchase song::" + sngData[Constants.SONG_TITILE]);

		context = getApplicationContext();
	}

	@Override
	public void onClick(View v) {

		PaymentRequest.PaymentRequestBuilder b = new PaymentRequest.PaymentRequestBuilder();

		switch (v.getId()) {
		case R.id.radio0:
			Drawable d = getResources().getDrawable(R.drawable.ic_launcher);
			image.setImageDrawable(d);
			radio0.setSelected(true);

			// The request carries the service id and secret from Constants, the song title as
			// product name and the notification icon; makePayment passes it on through
			// PaymentActivity.
			b.setService(Constants.fortumoserviceId,
					Constants.fortumoinAppSecret);

			b.setDisplayString("SingleApp");
			b.setProductName(sngData[Constants.SONG_TITILE]);

			b.setType(0);
			b.setIcon(R.drawable.noti_icon);

			PaymentRequest pr = b.build();

			makePayment(pr);
			return;

		}

	}
}
