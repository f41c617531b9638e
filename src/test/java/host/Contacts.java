package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts (the host's part, not app code): a small provider for the authority
 * com.android.contacts. insert takes display_name and data1 (the number); phone_lookup/NUMBER finds
 * a name by number, data/ID gives one picked contact.
 */
public class Contacts extends ContentProvider {
    private static final List<String[]> rows = new ArrayList<>();   // {name, number}

    @Override public boolean onCreate() { return true; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new String[]{values.getAsString(ContactsContract.Data.DISPLAY_NAME), values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)});
        return ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "data"), rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            String digits = r[1].replaceAll("\\D", "");
            boolean hit = "phone_lookup".equals(uri.getPathSegments().get(0))
                    ? digits.endsWith(last.replaceAll("\\D", "")) : last.equals(String.valueOf(i + 1));
            if (!hit) continue;
            Object[] row = new Object[projection.length];
            for (int j = 0; j < projection.length; j++) {
                boolean norm = projection[j].startsWith("normalized") || projection[j].equals("data4");   // data4: Phone.NORMALIZED_NUMBER
                row[j] = norm ? "+" + digits : projection[j].contains("number") || projection[j].equals("data1") ? r[1] : r[0];
            }
            c.addRow(row);
        }
        return c;
    }

    /** The data URI of the contact with this number, as the contacts app returns a picked one. */
    public static Uri pick(String number) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[1].replaceAll("\\D", "").endsWith(number.replaceAll("\\D", ""))) return Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "data/" + (i + 1));
        }
        throw new IllegalArgumentException("no contact with " + number);
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
