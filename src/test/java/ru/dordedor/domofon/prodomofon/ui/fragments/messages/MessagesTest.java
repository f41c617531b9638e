/*
 * Drives the messages screen end to end: it posts fifty replies through env.http, opens the
 * fragment, scrolls to the top and reports an idle scroll state so the older page loads, then
 * sends a typed message. Each await polls until the adapter count and texts() reach the next
 * expected value, so each count builds on the one before: 50, then 52, then 53.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.messages;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ScreenTest {

    @Test
    public void showsPagesBackAndSendsMessages() throws Exception {
        // The replies are posted before the screen opens, so the first await expects exactly these
        // 50 items, the last being Answer49.
        for (int i = 0; i < 50; i++) env.http("POST", "stub/reply?text=Answer" + i, null);
        open(MessagesFragment.Companion.newInstance(false));               // as MainActivity.replaceFragment(11)
        RecyclerView list = activity.findViewById(R.id.messagesList);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50 && texts().contains("Answer49"));

        list.scrollToPosition(0);                                       // the top: the older page loads
        // The condition is always true, so this await checks nothing and only gives the scroll the
        // chance to settle that await allows before it returns.
        await(() -> true);
        // dispatchOnScrollStateChanged is not public, so it is called by reflection to tell the
        // list's scroll listeners that the list came to rest at the top.
        Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        // 52 is the 50 replies plus 2 older items, one of them the greeting.
        await(() -> list.getAdapter().getItemCount() == 52 && texts().contains("Здравствуйте! Чем можем помочь?"));

        ((EditText) activity.findViewById(R.id.etMessage)).setText("Спасибо");
        activity.findViewById(R.id.btnSend).performClick();
        await(() -> {
            // Each check scrolls to the current last position, where the sent message is expected;
            // 53 is the 52 items plus the one sent.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 53 && texts().contains("Спасибо");
        });
    }
}
