package ru.dordedor.domofon.prodomofon.ui.fragments.keys;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;
import ru.dordedor.domofon.prodomofon.ui.fragments.additional.SelectContractFragment;
import ru.dordedor.domofon.prodomofon.ui.fragments.phones.NewSomethingFragment;

@RunWith(RobolectricTestRunner.class)
public class KeysTest extends ScreenTest {

    @Test
    public void aKeyReadFromAnNfcTagIsAddedToTheContract() throws Exception {
        open(NewSomethingFragment.newInstance(SelectContractFragment.KEYS, new ArrayList<>(List.of("c1"))));
        Host.nfc(activity, "EFBEADDE");
        await(() -> true);
        EditText key = activity.findViewById(R.id.key_input_et);
        assertEquals("DEADBEEF", key.getText().toString());
        activity.findViewById(R.id.addNewObject).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("DEADBEEF"));
    }
}
