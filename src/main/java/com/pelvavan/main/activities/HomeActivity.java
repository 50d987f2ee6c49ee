package com.pelvavan.main.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvavan.main.R;
import com.pelvavan.main.model.ApiInterface;
import com.pelvavan.main.model.RetrofitClient;
import com.pelvavan.main.model.UrlItem;
import com.pelvavan.main.model.UrlResponse;
import com.pelvavan.main.utils.AppUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends Activity implements View.OnClickListener {

    Context context = this;
    private EditText companyIdField;
    private Button continueButton;
    private String tag = this.getClass().getSimpleName();
    ProgressDialog progressDialog;
    /**
     * Only checkFingerprintSensor sets this, and the delayed Runnable in handleUrlResponse reads
     * it; it stays false below API 23.
     */
    boolean hasEnrolledFingerprint = false;




    private void bindViews() {
        companyIdField = findViewById(R.id.homeScreenEdtCompanyId);
        continueButton = findViewById(R.id.homeScreenBtnContinue);
    }

    /**
     * The progress dialog is created before enqueue and closed in both callbacks.
     */
    private void fetchCompanyUrl(final String companyId) {


        progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setMessage(getString(R.string.strPleaseWait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();


            // This client is built without an explicit base URL, unlike the login call, which
            // passes the one from resources.
            ApiInterface apiService = RetrofitClient.getClient().create(ApiInterface.class);

            Call<UrlResponse> callUrl = apiService.getURLResponseModel(companyId);

            callUrl.enqueue(new Callback<UrlResponse>() {
                @Override
                public void onFailure(Call<UrlResponse> call, Throwable t) {
                    Log.e(tag, t.toString());
                    progressDialog.dismiss();
                    showMessage(context, getString(R.string.strSomethingWentWrong));
                }

                @Override
                public void onResponse(Call<UrlResponse> call, Response<UrlResponse> response) {

                    Log.e(tag, " Response : " + response.toString());
                    UrlResponse data = response.body();

                    // The dialog closes before handling, so the response alert or the next screen
                    // appears without it on top.
                    if(progressDialog!=null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }

                    // A non-2xx response has a null body, which handleUrlResponse reports with the
                    // generic error alert.
                    handleUrlResponse(data);
                }
            });

    }

    private void setupListeners() {
        continueButton.setOnClickListener(this);
    }

    /**
     * Uses the same API 23 guard as the login screen; exceptions are only logged and leave the
     * flag unchanged.
     */
    private void checkFingerprintSensor() {

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager)
                        context.getSystemService(context.FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
                    // no fingerprint hardware
                } else {
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        // no fingerprints registered yet
                        hasEnrolledFingerprint = false;
                    } else{
                        hasEnrolledFingerprint = true;
                    }
                }
            }
        }catch (Exception e){
            Log.e(tag, e.toString());
        }

    }

    /**
     * Shows a titled alert with one OK button that only closes it; the alert is cancelable, so
     * Back also closes it.
     */
    public void showMessage(Context context, String msg){
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(msg)
                .setNeutralButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true).create().show();

    }
    /**
     * An empty message means success, and any other message is shown to the user as it is. A null
     * body shows the generic error.
     */
    public void handleUrlResponse(UrlResponse result) {

        if (result != null) {

            if (result.getMessage().equalsIgnoreCase("")) {


                if (result != null) {

                    ArrayList<UrlItem> urlItems = result.getUrlItems();

                    // An empty or missing list ends here with no message, and the user stays on
                    // this screen.
                    if (urlItems != null && urlItems.size() != 0) {

                        final UrlItem item = urlItems.get(0);


                        if (item != null) {

                            String url = item.getWebUrl();

                            // An empty web URL is stored as empty and nothing further happens, so
                            // the screen stays open.
                            if(url.equals("")){


                                AppUtils.setPrefString(context, getString(R.string.shaWebPref), url);
                            }
                            else{

                                Log.e(tag, "LOGIN  WEB URL : "+url);

                                AppUtils.setPrefString(this.context, getString(R.string.shaWebPref), "https://" + url);
                                AppUtils.setPrefString(this.context, getString(R.string.shaImgLogoUrl), "https://" + item.getLogoUrl());

                                // Must run before the delayed Runnable reads hasEnrolledFingerprint.
                                checkFingerprintSensor();

                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        if(hasEnrolledFingerprint){

                                            Intent intent = new Intent(context, AuthenticationActivity.class);
                                            intent.putExtra(getString(R.string.logoUrl), item.getLogoUrl());
                                            intent.putExtra(getString(R.string.webURL), "https://" + item.getWebUrl());

                                            startActivity(intent);
                                            finish();
                                        }else{
                                            // Without Fingerprint
                                            Intent intent1 = new Intent(context, WebActivity.class);
                                            startActivity(intent1);
                                            finish();
                                        }

                                    }
                                };
                                // Navigation runs 2 * 1000 = 2000 ms later on this thread's
                                // looper, and finish then closes this screen so Back does not
                                // return to it.
                                handler.postDelayed(runnable, 2*1000);
                            }
                        }
                    }

                }

            } else {
                showMessage(context,result.getMessage());

            }

        } else {
            showMessage(context, getString(R.string.strSomethingWentWrong));
        }

    }

    @Override
    public void onClick(View view) {
        if (view == continueButton) {
            String compId = companyIdField.getText().toString();
            // Only an exactly empty string is rejected; a value made of spaces still goes to the
            // request.
            if (compId.equals("")) {
                Toast.makeText(getApplicationContext(), getString(R.string.strEnterCompanyId), Toast.LENGTH_SHORT).show();
            } else {
                if (AppUtils.isNetworkAvailable(context)) {
                    fetchCompanyUrl(compId);
                } else {
                    AppUtils.showToast(context, getString(R.string.strInternetNotAvailable));
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // bindViews must run before setupListeners, which makes this activity the listener of
        // continueButton.
        bindViews();

        setupListeners();

    }
}
