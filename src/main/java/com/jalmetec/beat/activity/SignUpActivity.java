/*
 * Shows the sign-up form and, on each button press, reads the name, mobile and password fields,
 * marks the first blank one with an error, and otherwise shows a success toast. Nothing is stored
 * or sent, and the fields are read only inside the click handler.
 */
package com.jalmetec.beat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmetec.beat.R;

/**
 * Sign-up screen. It checks that full name, mobile and password are non-empty.
 */
public class SignUpActivity extends AppCompatActivity {

    private EditText etName, etMobile, etPassword;
    private Button btnSignUp;
    /**
     * These hold the trimmed values and are overwritten on every press; nothing else in this class
     * reads them.
     */
    private String name, mobile, password;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        etName = findViewById(R.id.et_register_name);
        etMobile = findViewById(R.id.et_register_mobile);
        etPassword = findViewById(R.id.et_register_password);
        btnSignUp = findViewById(R.id.btn_sign_up);

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed and checked in order; only the first empty one gets an error.
                name = etName.getText().toString().trim();
                mobile = etMobile.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                // The check runs after trim(), so a field holding only spaces, such as "  ",
                // counts as blank and gets the error.
                if (name.equals("")) {
                    etName.setError("Please enter your Full Name");
                } else if (mobile.equals("")) {
                    etMobile.setError("Please enter your active mobile number");
                } else if (password.equals("")) {
                    etPassword.setError("Please enter your strong password");
                } else {
                    // This is reached only when all three trimmed values are non-empty, so a toast
                    // never appears together with a new field error.
                    Toast.makeText(SignUpActivity.this, "Registered Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
