/*
 * Drives the sign-in and sign-up screens under Robolectric by typing into their fields, pressing
 * their buttons, and checking field errors, toasts and started activities. Each test walks one
 * screen from its first failing field through to success. The steps depend on order, since every
 * click sees the field values left by the step before.
 */
package com.jalmetec.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.jalmetec.beat.activity.SignInActivity;
import com.jalmetec.beat.activity.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signInChecksMobileThenPasswordAndLinksToSignUp() {
        // setup() takes the activity through create, start and resume, so the views exist and the
        // click listeners are attached before any click.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText mobile = activity.findViewById(R.id.et_login_id_mobile);
        EditText password = activity.findViewById(R.id.et_login_password);
        password.setText("secret");
        // A mobile of only spaces counts as blank. The password is filled first, so only the
        // mobile check can fail here.
        mobile.setText("  ");
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please enter your active mobile number", mobile.getError().toString());
        // A null latest toast shows the failed check stopped before the success path.
        assertNull(ShadowToast.getTextOfLatestToast());

        mobile.setText("5550100");
        password.setText("");
        // With the mobile now filled, the password is the first blank field and gets its own
        // error.
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please enter your strong password", password.getError().toString());

        password.setText("secret");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The success toast appears only once both fields are non-blank.
        assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_login_register).performClick();
        // Robolectric records the intent instead of launching it; only the target class of the
        // next started activity is checked.
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpChecksEachFieldInOrder() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_register_name);
        EditText mobile = activity.findViewById(R.id.et_register_mobile);
        EditText password = activity.findViewById(R.id.et_register_password);
        // Only the mobile is filled, so the name error appears and the mobile has none, which
        // shows the checks stop at the first blank field.
        mobile.setText("5550100");
        activity.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please enter your Full Name", name.getError().toString());
        assertNull(mobile.getError());

        name.setText("Ann Lee");
        // A single space in the mobile field still counts as blank once the name is filled.
        mobile.setText(" ");
        activity.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please enter your active mobile number", mobile.getError().toString());

        mobile.setText("5550100");
        activity.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please enter your strong password", password.getError().toString());
        // No toast yet: the success path needs all three fields non-blank.
        assertNull(ShadowToast.getTextOfLatestToast());

        password.setText("secret");
        activity.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Registered Successfully", ShadowToast.getTextOfLatestToast());
    }
}
