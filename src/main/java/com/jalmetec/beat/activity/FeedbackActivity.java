/*
 * Collects a name, email and suggestion, checks that each is non-empty and that the network is up,
 * then posts them as form fields to the feedback endpoint. The submit click handler trims the
 * three inputs into instance fields, and SubmitData reads those fields, so they must be set before
 * it runs. A single progress dialog is shown for the length of the request and dismissed on every
 * outcome of the callback. A missing response and an unparsable one show the same connection
 * toast. A parsed response only closes the dialog.
 */
package com.jalmetec.beat.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmetec.beat.R;
import com.jalmetec.beat.network.NetworkAvailablity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    private ImageView ivBack;
    private EditText etName, etEmail, etSuggestion;
    private Button btnSubmit;
    private ProgressDialog dialog;
    private String name, email, suggestion;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // The status bar color call exists only from Lollipop on, so older versions keep the
        // theme's bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#fe696b"));
        }

        ivBack = findViewById(R.id.iv_feedbck_back);
        etName = findViewById(R.id.et_feed_name);
        etEmail = findViewById(R.id.et_feed_email);
        etSuggestion = findViewById(R.id.et_feed_message);
        btnSubmit = findViewById(R.id.btn_feed_submit);

        // One dialog instance is reused across submissions: SubmitData shows it and the request
        // callback dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Submitting...");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = etName.getText().toString().trim();
                email = etEmail.getText().toString().trim();
                suggestion = etSuggestion.getText().toString().trim();
                // Checks run in field order and stop at the first empty field, so each tap flags
                // at most one error. The email is only checked for being non-empty, so "abc"
                // passes. Whitespace-only input trims to empty and is rejected.
                if (name.equals("")) {
                    etName.setError("Please enter your Full Name");
                } else if (email.equals("")) {
                    etEmail.setError("Please enter your valid Email ID");
                } else if (suggestion.equals("")) {
                    etSuggestion.setError("Please enter any suggestion");
                } else {
                    if (NetworkAvailablity.chkStatus(FeedbackActivity.this)) {
                        SubmitData();
                    } else {
                        Toast.makeText(FeedbackActivity.this, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Overridden without calling super, so the system back button does nothing here and the back
     * icon's finish() is the way to leave the screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void SubmitData() {
        dialog.show();
        // Ion sends the three values as form-encoded body parameters and passes the response text,
        // or null, to the callback when the request completes.
        Ion.with(this)
                .load("https://musicapp.example/music/admin_api/feedback/")
                .setBodyParameter("feed_name", name)
                .setBodyParameter("feed_email", email)
                .setBodyParameter("feed_message", suggestion)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null result covers failed requests. The exception e is not inspected,
                        // so every such failure gets the same toast.
                        if (result == null) {
                            dialog.dismiss();
                            Toast.makeText(FeedbackActivity.this, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
                        } else {
                            // The response must parse as a JSON object; a parse failure is
                            // logged and reported like a failed connection.
                            try {
                                JSONObject object = new JSONObject(result);
                                String message = object.optString("");
                                // On a successful parse the dialog closes with no toast, and the
                                // form keeps the text that was entered.
                                dialog.dismiss();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                dialog.dismiss();
                                Toast.makeText(FeedbackActivity.this, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
