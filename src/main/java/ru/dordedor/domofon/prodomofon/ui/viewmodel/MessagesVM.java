/*
 * Presents one support message in a chat list and is given the preceding message so it can decide
 * whether a date separator goes above this one. It also exposes direction, clock time and relative
 * time.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel;

import android.text.format.DateUtils;

import dev.zero.application.Utils;
import dev.zero.application.network.models.SupportMessage;

import io.realm.RealmObject;

import java.util.Calendar;

public class MessagesVM extends BaseViewModel {

    private SupportMessage prevMessage;

    public MessagesVM(RealmObject data, SupportMessage prevMessage) {
        super(data);
        this.prevMessage = prevMessage;
    }

    public SupportMessage getSupportMessage() {
        return (SupportMessage) super.getData();
    }

    public boolean isFromUser() {
        // True only when the direction equals "import".
        return getSupportMessage().getDirection().equals("import");
    }

    public String getDate() {
        return Utils.formatDate(getSupportMessage().getTimestamp(), "HH:mm");
    }

    public String getRelativeDate() {
        // Measured against the current clock with minute resolution, e.g. "5 minutes ago".
        return (String) DateUtils.getRelativeTimeSpanString(getSupportMessage().getTimestamp(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    // A separator is shown when the message starts a new day
    public boolean getDateSeparatorVisibility() {
        // The first message has no predecessor and always gets a separator.
        if (prevMessage == null) {
            return true;
        }
        Calendar currentMsgDate = Calendar.getInstance();
        currentMsgDate.setTimeInMillis(getSupportMessage().getTimestamp());
        Calendar prevMsgDate = Calendar.getInstance();
        prevMsgDate.setTimeInMillis(prevMessage.getTimestamp());
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 the next day
        // differ and show a separator.
        return !(currentMsgDate.get(Calendar.YEAR) == prevMsgDate.get(Calendar.YEAR)
                && currentMsgDate.get(Calendar.DAY_OF_YEAR) == prevMsgDate.get(Calendar.DAY_OF_YEAR));
    }
}
