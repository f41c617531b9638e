/*
 * Adapts one CostItem for data binding in a list row. Header items show only the header view, and
 * every other item shows its text. Regular items also get a checkbox, plus a covering fake view
 * when the user cannot change them.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.contractInfo.costs;

import android.graphics.Color;
import android.widget.TextView;

import androidx.databinding.BaseObservable;

import dev.zero.application.Utils;
import dev.zero.application.network.models.CostItem;
import ru.dordedor.domofon.prodomofon.R;

public class CostItemVM extends BaseObservable {
    private CostItem costItem;

    public CostItemVM(CostItem costItem) {
        this.costItem = costItem;
    }

    /**
     * A null color falls back to colorPrimaryDark. Any other string goes to Color.parseColor,
     * which throws IllegalArgumentException when it cannot parse the value.
     */
    public static void setToPay(TextView v, String color){
        if (color == null)
            v.setTextColor(Utils.getColor(v.getContext(), R.color.colorPrimaryDark));
        else
            v.setTextColor(Color.parseColor(color));
    }

    public boolean getHeaderVisibility(){
        return (costItem.getType() == CostItem.Type.HEADER);
    }

    public boolean getTextVisibility(){return  (costItem.getType() != CostItem.Type.HEADER);}

    public boolean getCheckboxVisibility(){return (costItem.getType() == CostItem.Type.ITEM_REGULAR);}

    /**
     * This is the exact complement of the checkbox enabled rule in CostsFragment.onBindItem: a
     * regular item that is disabled, or neither editable nor includable.
     */
    public boolean getCheckboxFakeViewVisibility(){ return ((costItem.getType() == CostItem.Type.ITEM_REGULAR) && (((!costItem.isEditable() && !costItem.isIncludable()) || costItem.isDisabled()))); }

    public int getPriceColor(){
        return costItem.isActivated() ? R.color.color_green : R.color.colorPrimaryDark;
    }

    public CostItem getCostItem() {
        return costItem;
    }
}
