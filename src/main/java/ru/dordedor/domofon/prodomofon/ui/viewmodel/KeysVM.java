/*
 * Maps a key's removed flag to the status icon and text color its row binds to.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import dev.zero.application.network.models.Key;

import ru.dordedor.domofon.prodomofon.R;

public class KeysVM extends BaseViewModel {

    public KeysVM(Key data) {
        super(data);
    }

    public Key getKey() {
        return (Key) super.getData();
    }

    @DrawableRes
    public int getKeyStatusIcon() {
        // Removed keys get the red gradient and placeholder text color; all others get green and
        // primary text.
        return getKey().isRemoved() ? R.drawable.gradient_red : R.drawable.gradient_green;
    }

    @ColorRes
    public int getKeyTextColor() {
        return getKey().isRemoved() ? R.color.placeholder_text : R.color.primary_text;
    }
}
