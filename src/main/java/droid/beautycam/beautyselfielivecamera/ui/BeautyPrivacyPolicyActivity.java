/*
 * Shows the privacy policy full screen in a WebView with JavaScript enabled, and keeps the screen
 * on. When BeautyAppStatus reports a network connection, it loads the remote page; otherwise it
 * loads the bundled asset page and shows a toast asking the user to connect. A non-cancelable
 * progress dialog is shown before each load and dismissed in onPageFinished or when loadUrl
 * throws. Load errors show the error description as a toast, and the back button calls
 * onBackPressed.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import droid.beautycam.beautyselfielivecamera.R;

public class BeautyPrivacyPolicyActivity extends Activity {
    ProgressDialog progressDialog;
    WebView webView;
    ImageView backButton;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_privacy_policy);
        final Activity thisActivity = this;
        this.progressDialog = new ProgressDialog(this, 5);
        this.progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss the dialog; it closes in onPageFinished or in
        // one of the catch blocks.
        this.progressDialog.setCancelable(false);
        this.backButton = findViewById(R.id.fback);
        this.webView = findViewById(R.id.webView1);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BeautyPrivacyPolicyActivity.this.onBackPressed();
            }
        });
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webView, String str) {
                BeautyPrivacyPolicyActivity.this.progressDialog.dismiss();
                super.onPageFinished(webView, str);
            }

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Toast.makeText(thisActivity, description, Toast.LENGTH_SHORT).show();
            }
        });
        // The online path returns early, so the offline toast below appears only when no network
        // is reported.
        if (BeautyAppStatus.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {
            this.progressDialog.show();
            try {
                this.webView.loadUrl("https://policy.example/Privacy_Policy.html");
                return;
            } catch (Exception e) {
                this.progressDialog.dismiss();
                return;
            }
        }
        // Offline path: shows the copy of the policy bundled in the app's assets.
        this.progressDialog.show();
        try {
            this.webView.loadUrl("file:///android_asset/Privacypolicy.html");
        } catch (Exception e2) {
            this.progressDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
    }
}
