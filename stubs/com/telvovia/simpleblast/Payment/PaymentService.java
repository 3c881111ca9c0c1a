// Stand-in for the payment service (not rebuilt here): it charges nothing and always answers
// unpaid, so no purchase goes through.
package com.telvovia.simpleblast.Payment;

import android.content.Context;

public class PaymentService {

	private static PaymentService instance = new PaymentService();

	public static PaymentService getInstance() {
		return instance;
	}

	/**
	 * Takes the payment for a package and returns its token, or null when it was not paid.
	 */
	public String pay(Context context, String packageName, String price) {
		return null;
	}
}
