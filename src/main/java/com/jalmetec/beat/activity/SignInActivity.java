/*
 * Login screen that spins the logo, links to the sign-up screen and checks that the mobile number
 * and password fields are filled. Each tap trims the field values into instance fields. Once both
 * are non-empty, the handler only shows a success toast, and nothing in this code sends or checks
 * the credentials.
 */
package com.jalmetec.beat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetec.beat.R;

public class SignInActivity extends AppCompatActivity {

    private ImageView ivLogo;
    private EditText etMobile, etPassword;
    private Button btnSignIn;
    private TextView tvSignUp;
    private String mobile, password;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        ivLogo = findViewById(R.id.iv_login_logo);
        etMobile = findViewById(R.id.et_login_id_mobile);
        etPassword = findViewById(R.id.et_login_password);
        btnSignIn = findViewById(R.id.btn_sign_in);
        tvSignUp = findViewById(R.id.tv_login_register);

        // Html.fromHtml renders the underlined, colored "Click here" inside the TextView. The
        // whole TextView, not just that phrase, is the click target.
        tvSignUp.setText(Html.fromHtml("Don't have an account ?" + "<u><font color='#fe696b'> Click here</font></u>"));
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
            }
        });

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_round);
        // setFillAfter keeps the logo at the animation's end state instead of snapping back when
        // the animation finishes.
        animation.setFillAfter(true);
        ivLogo.startAnimation(animation);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = etMobile.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                // The mobile check comes first, so a missing password is flagged only after a
                // mobile number is entered. Input made only of spaces trims to empty and is
                // rejected like a blank field.
                if (mobile.equals("")) {
                    etMobile.setError("Please enter your active mobile number");
                } else if (password.equals("")) {
                    etPassword.setError("Please enter your strong password");
                } else {
                    Toast.makeText(SignInActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
