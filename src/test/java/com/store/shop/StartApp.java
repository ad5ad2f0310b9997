package com.store.shop;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host: runs the launcher, LoginActivity, under Robolectric with the stubs/
 * shop server up, types the MEC given as -Dmec (if any), presses Entrar and prints the screen.
 * It asserts nothing; the plain test command does not run it.
 */
public class StartApp extends ShopTestSupport {

    @Test
    public void start() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String mec = System.getProperty("mec", "");
        if (!mec.isEmpty()) {
            ((TextView) login.findViewById(R.id.mecInput)).setText(mec);
            login.findViewById(R.id.loginBtn).performClick();
            waitFor(() -> login.findViewById(R.id.loginBtn).isEnabled());
        }
        System.out.println("Screen: " + texts(login.getWindow().getDecorView()));
        System.out.println("Dialog: " + dialogTexts());
    }
}
