// Stand-in for Fortumo's PaymentRequest: a plain stand-in that keeps the product name.
package mp;

public class PaymentRequest {

	final String productName;

	PaymentRequest(String productName) {
		this.productName = productName;
	}

	public static class PaymentRequestBuilder {

		private String productName;

		public void setService(String serviceId, String appSecret) {
		}

		public void setDisplayString(String displayString) {
		}

		public void setProductName(String name) {
			productName = name;
		}

		public void setType(int type) {
		}

		public void setIcon(int icon) {
		}

		/**
		 * Only the product name survives here, whereas Fortumo's builder keeps service, type and
		 * icon too.
		 */
		public PaymentRequest build() {
			return new PaymentRequest(productName);
		}
	}
}
