package com.jaltenex.raintree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StoreFinderTest extends AppTest {
    @Test
    public void signInByEmailOpensHome() {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.login_email_edittext, "demo@example.com");
        type(main, R.id.login_password_edittext, "wrong");
        click(main, R.id.main_signin_btn);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect username and password !", ShadowToast.getTextOfLatestToast());
        type(main, R.id.login_email_edittext, "demo@example.com");
        type(main, R.id.login_password_edittext, "demo123");
        click(main, R.id.main_signin_btn);
        assertEquals(HomeActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
    }
}
