package ru.dordedor.domofon.prodomofon.ui.fragments.phones;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Contacts;
import ru.dordedor.domofon.prodomofon.ui.fragments.ScreenTest;

@RunWith(RobolectricTestRunner.class)
public class PhonesTest extends ScreenTest {

    @Before
    public void contacts() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(env.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContentValues mum = new ContentValues();
        mum.put(ContactsContract.Data.DISPLAY_NAME, "Мама");
        mum.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+7 900 765-43-21");
        env.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mum);
    }

    @Test
    public void listsTheContractsPhonesWithContactNames() throws Exception {
        open(PhonesFragmentKT.newInstance(10245, true, true, false));
        await(() -> texts().contains("Мама"));
        await(() -> texts().contains("+7 (900) 123-45-67"));
        assertFalse(texts().toString().contains("20777"));
    }
}
