/*
 * Drives an in-app KeyboardView as the text input for EditText fields. The constructor loads the
 * key layout and routes every key press to handleKey, and registerEditText ties a field's focus
 * and click events to show and hide. handleKey edits whichever EditText holds window focus at the
 * moment of the press, so one keyboard serves any number of registered fields without tracking
 * which one is active. show and hide only toggle the view's visibility and enabled state.
 */
package dev.zero.io;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * On-screen keyboard for hex codes (0-9, A-F) over the KeyboardView found in root: a key types its
 * character into the focused registered field, -5 deletes the character before the cursor and -4
 * (done) hides the keyboard. The system keyboard stays hidden for registered fields.
 */
public class HexadecimalKeyboard {
    /**
     * handleKey tests these two codes first; any other code is cast to a char and typed.
     */
    public static final int CODE_DELETE = -5;
    public static final int CODE_DONE = -4;

    private final Activity activity;
    private final KeyboardView keyboardView;

    public HexadecimalKeyboard(Activity activity, View root, int keyboardViewId) {
        this.activity = activity;
        keyboardView = root.findViewById(keyboardViewId);
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.hexadecimal_keyboard));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            // Only onKey acts; press, release, text and swipe events are ignored.
            @Override public void onKey(int primaryCode, int[] keyCodes) { handleKey(primaryCode); }
            @Override public void onPress(int primaryCode) { }
            @Override public void onRelease(int primaryCode) { }
            @Override public void onText(CharSequence text) { }
            @Override public void swipeLeft() { }
            @Override public void swipeRight() { }
            @Override public void swipeDown() { }
            @Override public void swipeUp() { }
        });
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void handleKey(int primaryCode) {
        // The target is looked up on each press rather than stored, so moving focus between fields
        // needs no bookkeeping; with no focused EditText the press does nothing.
        View focus = activity.getWindow().getCurrentFocus();
        if (!(focus instanceof EditText)) return;
        EditText edit = (EditText) focus;
        Editable text = edit.getText();
        // Selection bounds are -1 when the field has no selection, so both are clamped to 0; start
        // may also lie after end, which is why min and max are taken below.
        int start = Math.max(edit.getSelectionStart(), 0);
        int end = Math.max(edit.getSelectionEnd(), 0);
        if (primaryCode == CODE_DELETE) {
            // With the selection 2..5 a delete removes three characters; with the cursor at 0 and
            // no selection nothing is removed.
            if (start != end) text.delete(Math.min(start, end), Math.max(start, end));
            else if (start > 0) text.delete(start - 1, start);
        } else if (primaryCode == CODE_DONE) {
            hide();
        } else {
            // A typed key replaces any selected range; with the cursor at 3 and no selection,
            // replace(3, 3, "A") inserts A at 3.
            text.replace(Math.min(start, end), Math.max(start, end), String.valueOf((char) primaryCode));
        }
    }

    public void show(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        // A null view skips hiding the system keyboard, because its window token is needed for
        // that.
        if (v != null) hideSystemKeyboard(v);
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    private void hideSystemKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** The field takes its input from this keyboard: focus or a tap shows it, focus loss hides it. */
    public void registerEditText(EditText edit) {
        // Keeps the system keyboard from opening when this field gains focus.
        edit.setShowSoftInputOnFocus(false);
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) show(v);
            else hide();
        });
        // A tap on a field that already has focus changes no focus, so this click listener is what
        // reopens the keyboard after done hid it.
        edit.setOnClickListener(this::show);
    }
}
