/*
 * Hosts the payment instruction fragment alone in a bare FragmentActivity, with a fresh logged-in
 * environment created before the test and stopped after it. The test checks that the three
 * instruction views show their three string resources. It then taps the payment button and waits
 * for a VIEW intent to the payment page of contract 10245. Finally it taps again and checks that
 * exactly one more activity starts.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.LoggedIn;
import ru.dordedor.domofon.prodomofon.ui.fragments.paymentinstruction.PaymentInstructionFragment;

@RunWith(RobolectricTestRunner.class)
public class PaymentInstructionFragmentTest {
    private LoggedIn env;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own environment, and tearDown stops it, so nothing from one test
        // carries into the next.
        env = new LoggedIn();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void showsTheTextsAndPaysForTheCurrentContract() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, PaymentInstructionFragment.Companion.newInstance()).commitNow();
        // A condition that is already true turns waitFor into a settle step after the commit,
        // before the texts are read.
        env.waitFor(() -> true);

        // The two arrays are parallel: index i pairs a view id with the string it must show, so
        // their orders must match.
        int[] views = {R.id.tvMessage, R.id.tvMessage2, R.id.tvMessage3};
        int[] texts = {R.string.payment_instruction1, R.string.payment_instruction2, R.string.payment_instruction3};
        for (int i = 0; i < 3; i++)
            assertEquals(activity.getString(texts[i]), ((TextView) activity.findViewById(views[i])).getText().toString());

        activity.findViewById(R.id.bPayment).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda can
        // capture only effectively final locals.
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll consumes at most one
        // started activity.
        env.waitFor(() -> (opened[0] = shadowOf(env.app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("https://intercom-service.example/pay/10245", opened[0].getDataString());

        // A second tap opens one page: the first tap's contract does not load again.
        activity.findViewById(R.id.bPayment).performClick();
        env.waitFor(() -> (opened[0] = shadowOf(env.app).getNextStartedActivity()) != null);
        // After the second intent is taken, one more settle step gives any extra start a chance to
        // appear; a null next intent means the second tap opened exactly one page.
        env.waitFor(() -> true);
        assertNull(shadowOf(env.app).getNextStartedActivity());
    }
}
