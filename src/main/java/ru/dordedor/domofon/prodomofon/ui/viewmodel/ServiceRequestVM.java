/*
 * Presents one service request for binding: its numeric status code picks a color and its creation
 * time is reparsed into display text.
 */
package ru.dordedor.domofon.prodomofon.ui.viewmodel;

import androidx.annotation.ColorRes;

import dev.zero.application.Utils;
import dev.zero.application.network.models.ServiceRequest;

import io.realm.RealmObject;

import ru.dordedor.domofon.prodomofon.R;

public class ServiceRequestVM extends BaseViewModel {

    public ServiceRequestVM(RealmObject data) {
        super(data);
    }

    public ServiceRequest getServiceRequest() {
        return (ServiceRequest) super.getData();
    }

    @ColorRes
    public int getStatusColor() {
        // Codes 1, 5, 6, 7 and 12 are red; 2, 3, 8 and 13 green; 4, 9, 10 and 11 yellow; any other
        // code, such as 0, gets the placeholder color.
        switch (getServiceRequest().getStatus()) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 12:
                return R.color.red;
            case 2:
            case 3:
            case 8:
            case 13:
                return R.color.green;
            case 4:
            case 9:
            case 10:
            case 11:
                return R.color.logo_yellow;
            default:
                return R.color.placeholder_text;
        }
    }

    public String getDate() {
        // Uses the formatter's default pattern, unlike the explicit patterns in the other view
        // models.
        return Utils.formatDate(Utils.parseDate(getServiceRequest().getCreated()));
    }
}
