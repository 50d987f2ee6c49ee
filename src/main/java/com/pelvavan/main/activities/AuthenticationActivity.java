/*
 * Collects a username and password, checks that neither is empty, and sends them through Retrofit
 * along with a OneSignal device id. On code 200 it stores the returned token and moves to
 * WebActivity. onCreate binds the views, loads the saved company logo when online, wires the login
 * button and asks OneSignal for the id, which fills deviceId later. The login callback passes the
 * body to handleLoginResponse. That method runs checkFingerprintSensor and, if fingerprints are
 * enrolled, first shows a dialog that records the fingerprint preference. The two fingerprint
 * flags are shared fields that only checkFingerprintSensor writes.
 */
package com.pelvavan.main.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelvavan.main.R;
import com.pelvavan.main.model.ApiInterface;
import com.pelvavan.main.model.LoginResponse;
import com.pelvavan.main.model.RetrofitClient;
import com.pelvavan.main.utils.AppUtils;
import com.onesignal.OneSignal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticationActivity extends AppCompatActivity {

    /**
     * The activity itself, used for preferences, toasts, dialogs and system services.
     */
    Context context = this;
    String tag = getClass().getSimpleName();
    private Button loginButton;
    private EditText usernameField, passwordField;
    ImageView logoImage;
    String logoUrl = "",baseUrl = "";
    ImageLoader imageLoader;
    ProgressDialog progressDialog;
    ProgressBar imageProgress;
    /**
     * Both flags start false and only checkFingerprintSensor sets them, so below API 23 they stay
     * false.
     */
    boolean hasFingerprintSensor = false, hasEnrolledFingerprint = false;;
    private DisplayImageOptions logoOptions;

    /**
     * Null until the OneSignal handler runs, so a login before that passes null as the device id.
     */
    private String deviceId;


    /**
     * Shows the progress bar while the image loads and turns byte progress into a percentage; the
     * options built in bindViews cache the image in memory and on disk.
     */
    private void loadLogo(String url) {

        imageLoader.displayImage(url, logoImage, logoOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageProgress.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageProgress.setVisibility(View.GONE);
                logoImage.setImageBitmap(loadedImage);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // For example, current 512 of total 2048 gives 100 * 512 / 2048 = 25.0, which
                // rounds to 25.
                imageProgress.setProgress(Math.round(100.0f * current / total));
            }
        });

    }

    /**
     * OneSignal calls the handler asynchronously, and each call overwrites deviceId with the
     * latest userId.
     */
    private void registerDeviceId() {

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {


                deviceId = userId;



            }
        });
    }



    private void bindViews() {

        usernameField = findViewById(R.id.authenticationScreenEdtUsername);
        passwordField = findViewById(R.id.authenticationScreenEdtPassword);
        loginButton = findViewById(R.id.authenticationScreenBtnLogin);
        logoImage = findViewById(R.id.authenticationScreenImgDepoint);
        imageProgress = findViewById(R.id.imgProgress);

        // This must be set before performLogin, which skips the request when baseUrl is empty.
        baseUrl = getString(R.string.baseUrl);

        logoUrl = AppUtils.getPrefString(context, getString(R.string.shaImgLogoUrl));
        imageLoader = ImageLoader.getInstance();
        logoOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // The logo loads only when the device is online and a URL has been saved; otherwise the
        // layout's own image stays.
        if(AppUtils.isNetworkAvailable(context)) {
            if (!logoUrl.equals(""))
                loadLogo(logoUrl);
        }

    }


    private void setupLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs shows its own toast when a field is empty, so nothing more is
                // needed when it returns false.
                if (validateInputs()) {

                    if (AppUtils.isNetworkAvailable(context)) {
                        performLogin();
                    } else {
                        AppUtils.showToast(context, getString(R.string.strInternetNotAvailable));
                    }

                }
            }
        });

    }

    /**
     * The progress dialog opens before any request and closes in every branch: directly when
     * baseUrl is empty, or in either Retrofit callback.
     */
    private void performLogin() {
        progressDialog = new ProgressDialog(AuthenticationActivity.this);
        progressDialog.setMessage(getString(R.string.strPleaseWait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();


        // The text is read at click time, after validateInputs has confirmed that neither field is
        // empty.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        String loginUrl = baseUrl + "/api/login?username=" + username + "&pass=" + password + "&deviceid=" + deviceId;
        // With an empty baseUrl no request is made and no message appears; only the dialog closes.
        if(baseUrl.equals("")){
            progressDialog.dismiss();
        }else {
            // Retrofit code

            ApiInterface apiService = RetrofitClient.getClient(baseUrl).create(ApiInterface.class);

            // Retrofit on Android runs these callbacks on the main thread, so the dialog and
            // alerts can be touched directly.
            Call<LoginResponse> loginCall = apiService.getLoginResponseModel(username, password,deviceId);

            loginCall.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    Log.e(tag, t.toString());
                    progressDialog.dismiss();
                    AppUtils.showAlert(context, getString(R.string.strSomethingWentWrong));
                }

                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    Log.e(tag, " Response : " + response.toString());

                    LoginResponse data = response.body();

                    if(progressDialog!=null) {
                        if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    }
                    // Retrofit gives a null body for non-2xx responses. handleLoginResponse then
                    // shows the login failure alert.
                    handleLoginResponse(data);


                }
            });

        }

    }

    /**
     * FingerprintManager needs API 23 (M), so below that the flags keep their values. Any
     * exception is only logged and leaves the flags as they were.
     */
    private void checkFingerprintSensor() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) context
                        .getSystemService(Context.FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
                    // no fingerprint hardware
                } else {
                    hasFingerprintSensor = true;
                    Log.e(tag, " Device have finger print sensor ");
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        // no fingerprints registered yet
                        Log.e(tag, " NOT ADDEDD ");
                        hasEnrolledFingerprint = false;
                    } else{
                        Log.e(tag, " FINGER PRINT ALREADY ADDED ");
                        hasEnrolledFingerprint = true;
                    }
                }
            }
        }catch (Exception e){
            Log.e(tag, e.toString());
        }


    }

    /**
     * Only code 200 counts as success. The token is saved before the fingerprint check, so both
     * paths reach WebActivity with it stored. A null result shows the failure alert.
     */
    public void handleLoginResponse(LoginResponse result) {


        if (result != null) {

            // getCode returns a boxed Integer; checking for null first keeps the == 200 comparison
            // from unboxing a missing code.
            if (result.getCode() != null ) {

                if (result.getCode() == 200) {

                    Log.e(tag, " CODE : " + result.getCode());
                    // Success case
                    String data = result.getToken();

                    Log.e(tag, " Token ********");

                    AppUtils.setPrefString(context, getString(R.string.loginToken), data);

                    checkFingerprintSensor();

                    // This reflects the check just made, so a device with a sensor but no enrolled
                    // prints goes straight to WebActivity.
                    if(hasEnrolledFingerprint){

                        // show fingerPrint Dialog

                        showFingerprintDialog();

                    } else {
                        openWebActivity();
                    }


                } else {
                    // failure
                    AppUtils.showAlert(context, getString(R.string.strUnableToLogin));
                }

            } else {
                // failure
                Log.e(tag, " code not found " );
                AppUtils.showAlert(context, getString(R.string.strUnableToLogin));

            }

        } else {
            AppUtils.showAlert(context, getString(R.string.strUnableToLogin));
        }

    }

    /**
     * Checks the username before the password, so with both empty only the username toast shows.
     * Input made only of spaces counts as non-empty.
     */
    public boolean validateInputs() {
        boolean isValitade = false;
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        if (username.equals("")) {
            Toast.makeText(context, getString(R.string.strPleaseEnterUsername), Toast.LENGTH_SHORT).show();
        } else if (password.equals("")) {
            Toast.makeText(context, getString(R.string.strPleaseEnterPassword), Toast.LENGTH_SHORT).show();
        } else {
            isValitade = true;
        }
        return isValitade;
    }

    public void openWebActivity() {
        Intent intent = new Intent(context, WebActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from WebActivity does not return
        // to the login form.
        finish();
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. Each button stores
     * isFingerAdded (true for yes, false for no) and then opens WebActivity. If building the
     * dialog throws, the error is only logged and the user stays on this screen.
     */
    public void showFingerprintDialog(){
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_fingerprint_dialog, null, false);
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            // A transparent window background lets the inflated layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();

            LinearLayout linearLayout = dialog.findViewById(R.id.customMainLayout);
            Button yesButton = dialog.findViewById(R.id.addFingerBtnYes);
            Button noButton = dialog.findViewById(R.id.addFingerBtnNo);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppUtils.setPrefBoolean(context, getString(R.string.isFingerAdded),true);
                    dialog.dismiss();
                    openWebActivity();
                }
            });


            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppUtils.setPrefBoolean(context, getString(R.string.isFingerAdded),false);
                    dialog.dismiss();
                    openWebActivity();

                }
            });

        }catch (Exception e){
            Log.e(tag, " Errror : " + e.toString());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        // bindViews must run before setupLoginButton, which attaches to the loginButton that
        // bindViews finds. registerDeviceId starts last and fills deviceId later.
        bindViews();
        setupLoginButton();
        registerDeviceId();

    }


}
