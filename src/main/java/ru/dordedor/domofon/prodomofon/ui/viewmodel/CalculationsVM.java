/*
 * Presents one calculation entry for binding: a signed amount string, its color and a reformatted
 * timestamp.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel;

import dev.zero.application.Utils;
import dev.zero.application.network.models.Calculation;

import io.realm.RealmObject;

import java.text.DecimalFormat;

import ru.dordedor.domofon.prodomofon.R;

public class CalculationsVM extends BaseViewModel {

    public CalculationsVM(RealmObject data) {
        super(data);
    }

    public Calculation getCalculation() {
        return (Calculation) super.getData();
    }

    public int getAmountColor() {
        // Zero is not positive, so it gets orange and no plus sign.
        if (getCalculation().getAmount() > 0) {
            return R.color.green;
        }
        return R.color.orange;
    }

    public String getAmount() {
        // Keeps at most two fraction digits and drops trailing zeros, so 150.50 gives 150.5 and
        // 100.0 gives 100.
        DecimalFormat df = new DecimalFormat("######.##");
        float amount = getCalculation().getAmount();
        String res = df.format(amount);
        // Only positive amounts get the prefix, e.g. 20 shows as + 20, while -20 keeps the minus
        // sign from the format.
        return amount > 0 ? "+ " + res : res;

    }

    public String getDate() {
        return Utils.formatDate(Utils.parseDate(getCalculation().getDtime()), "dd.MM.yy HH:mm");
    }
}
