/*
 * Lists the credit packages and buys the one that is checked. Each package string holds lines that
 * are passed to the payment. The matching blast count sits at the same index of a parallel integer
 * array. buyAsync takes a payment token from PaymentService on the main thread. In the background
 * it then posts the blast count and token to the transaction URL, reads the available blasts back
 * and stores them through UserManager before the screen is updated.
 */
package com.telvovia.simpleblast.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvovia.simpleblast.Activities.Base.BaseActivity;
import com.telvovia.simpleblast.Adapters.CustomAdapterForCreditsList;
import com.telvovia.simpleblast.Controllers.BlastsController;
import com.telvovia.simpleblast.Helpers.RequestHelper;
import com.telvovia.simpleblast.Helpers.ResponseHelper;
import com.telvovia.simpleblast.Managers.RequestManager;
import com.telvovia.simpleblast.Managers.UserManager;
import com.telvovia.simpleblast.Payment.PaymentService;
import com.telvovia.simpleblast.R;

import org.apache.http.client.methods.HttpPost;

/**
 * Buy a package of credits: the payment service's token is sent with the package's blasts.
 */
public class CreditsBuyActivity extends BaseActivity {

    private ListView creditsList;
    private String[] packages;
    /**
     * Same order as packages; one position indexes both arrays.
     */
    private int[] packageBlasts;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_credits_buy;
    }

    @Override
    protected int getMenuResource() {
        return R.id.nav_credits_buy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packages = getResources().getStringArray(R.array.credit_packages);
        packageBlasts = getResources().getIntArray(R.array.credit_package_blasts);

        creditsList = (ListView) findViewById(R.id.credits_list);
        creditsList.setAdapter(new CustomAdapterForCreditsList(this, packages));
        // The first package starts checked, so a package is selected even before any tap.
        creditsList.setItemChecked(0, true);
        creditsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows are not Checkable, so they are bound again to move the mark.
                creditsList.invalidateViews();
            }
        });

        findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyAsync(creditsList.getCheckedItemPosition());
            }
        });
    }

    private void buyAsync(final int position) {
        // A package string needs at least two lines: "A\nB" gives item[0] "A" and item[1] "B", and
        // a single line makes item[1] throw.
        final String[] item = packages[position].split("\n");
        // pay runs on the main thread; a null token stops the purchase before the progress bar
        // shows or any request is sent.
        final String token = PaymentService.getInstance().pay(this, item[0], item[1]);
        if (token == null) {
            ShowInfoMessage("The payment did not go through. No credits were bought.");
            return;
        }
        showProgress(true);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String response = ResponseHelper.SendRequestAndGetResponse(
                            RequestManager.GetPostDataForMakingTransaction(CreditsBuyActivity.this, String.valueOf(packageBlasts[position]), token),
                            new HttpPost(RequestHelper.GetUrlToMakeTransaction()));
                    // Only the exact body "true" counts as success; any other body, or any
                    // exception, gives null and the failure message.
                    if (!response.equals("true"))
                        return null;
                    // The new count is read back from the server instead of being computed here,
                    // and it is stored before returning.
                    String credits = BlastsController.CheckAvailableBlastsCount(CreditsBuyActivity.this);
                    UserManager.SetUserCredits(CreditsBuyActivity.this, credits);
                    return credits;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String credits) {
                showProgress(false);
                if (credits == null) {
                    ShowInfoMessage("Buying credits failed.");
                    return;
                }
                // Runs on the main thread after the stored credits were updated in the background.
                refreshBlastsCount();
                ShowInfoMessage(item[0] + " bought. Credits left: " + credits);
            }
        }.execute();
    }
}
