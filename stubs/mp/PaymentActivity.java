// Stand-in for Fortumo's PaymentActivity: a plain stand-in, every payment ends unpaid.
package mp;

import android.app.Activity;
import android.widget.Toast;

public class PaymentActivity extends Activity {

	protected void makePayment(PaymentRequest request) {
		Toast.makeText(this, "Payment not completed: " + request.productName, Toast.LENGTH_SHORT).show();
	}
}
