/*
 * Maps this module's layout resources to their androidx data binding classes, and maps tag strings
 * and binding-variable ids back to ids and names. In getDataBinder, a layout resource id becomes a
 * small local number through a sparse table. A switch on that number then checks the root view's
 * tag string and builds the matching binding. getLayoutId turns a tag string back into the
 * resource id through a second table, and convertBrIdToString turns a binding-variable id into its
 * name through a third. All three tables are static and filled once, so instances hold no state of
 * their own. Layouts missing from the tables yield null or 0, and collectDependencies returns the
 * mappers of other modules and the base adapters.
 */
package ru.dordedor.domofon.prodomofon;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mapper for the 47 layouts of this module, with unchecked warnings suppressed for the whole
 * class. Each layout appears in four places that must agree: a LAYOUT_ constant, a put into
 * INTERNAL_LAYOUT_ID_LOOKUP, a switch case holding its tag string, and a put into
 * InnerLayoutIdLookup. Adding, removing or renaming a layout means changing all four, or the tag
 * check and getLayoutId will disagree.
 */
@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers run from 1 to 47 with no gaps, in alphabetical order of layout name. The
   * value 0 is never used because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as a layout that does not belong here.
   */
  private static final int LAYOUT_ACTIVITYADMINBLE = 1;

  private static final int LAYOUT_ACTIVITYLOGIN = 2;

  private static final int LAYOUT_ACTIVITYMAIN = 3;

  private static final int LAYOUT_ACTIVITYMAINWITHOUTDRAWER = 4;

  private static final int LAYOUT_ACTIVITYWIDGETCONFIGURE = 5;

  private static final int LAYOUT_BLEDEVICEITEM = 6;

  private static final int LAYOUT_CALCULATIONITEM = 7;

  private static final int LAYOUT_CHATMESSAGEITEM = 8;

  private static final int LAYOUT_CODEAUTHFORM = 9;

  private static final int LAYOUT_CONTENTBLE = 10;

  private static final int LAYOUT_CONTRACTBLEITEM = 11;

  private static final int LAYOUT_CONTRACTFORHEADSETITEM = 12;

  private static final int LAYOUT_CONTRACTITEM = 13;

  private static final int LAYOUT_CONTRACTPHONEITEM = 14;

  private static final int LAYOUT_CONTRACTSFRAGMENT = 15;

  private static final int LAYOUT_CONTRACTSKEYSITEM = 16;

  private static final int LAYOUT_ENTRANCEINFOITEM = 17;

  private static final int LAYOUT_FRAGMENTABOUTWIDGET = 18;

  private static final int LAYOUT_FRAGMENTCALCULATIONS = 19;

  private static final int LAYOUT_FRAGMENTCONTRACTINFO = 20;

  private static final int LAYOUT_FRAGMENTFIRSTLOGIN = 21;

  private static final int LAYOUT_FRAGMENTHEADSETDEVICES = 22;

  private static final int LAYOUT_FRAGMENTHEADSETSCHEDULE = 23;

  private static final int LAYOUT_FRAGMENTKEYSHOPS = 24;

  private static final int LAYOUT_FRAGMENTKEYSFORCONTRACT = 25;

  private static final int LAYOUT_FRAGMENTKEYSINFO = 26;

  private static final int LAYOUT_FRAGMENTMESSAGES = 27;

  private static final int LAYOUT_FRAGMENTNEWCONTRACT = 28;

  private static final int LAYOUT_FRAGMENTNEWKEY = 29;

  private static final int LAYOUT_FRAGMENTNEWREQUEST = 30;

  private static final int LAYOUT_FRAGMENTPHONESETTINGS = 31;

  private static final int LAYOUT_FRAGMENTPHONES = 32;

  private static final int LAYOUT_FRAGMENTREQUESTS = 33;

  private static final int LAYOUT_FRAGMENTSELECTCONTRACT = 34;

  private static final int LAYOUT_HEADSETITEM = 35;

  private static final int LAYOUT_INFOITEM = 36;

  private static final int LAYOUT_KEYDESCRIPTIONITEM = 37;

  private static final int LAYOUT_KEYITEM = 38;

  private static final int LAYOUT_KEYSHOPITEM = 39;

  private static final int LAYOUT_KEYSFRAGMENT = 40;

  private static final int LAYOUT_PHONEAUTHFORM = 41;

  private static final int LAYOUT_PHONEITEM = 42;

  private static final int LAYOUT_REQUESTDESCRIPTION = 43;

  private static final int LAYOUT_REQUESTITEM = 44;

  /**
   * Distinct from LAYOUT_SELECTEDCONTRACTITEM (46). The two layout names differ by a couple of
   * letters, so their tags "layout/select_contract_item_0" and "layout/selected_contract_item_0"
   * must not be swapped between cases.
   */
  private static final int LAYOUT_SELECTCONTRACTITEM = 45;

  private static final int LAYOUT_SELECTEDCONTRACTITEM = 46;

  /**
   * Highest local number. It equals the initial capacity 47 given to both lookup tables and the
   * number of cases in getDataBinder's switch.
   */
  private static final int LAYOUT_SMSAUTHFORM = 47;

  /**
   * Keys are resource ids from the R.layout class and values are the local numbers above. A lookup
   * is a binary search over the sorted keys, and a miss returns 0 rather than throwing.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(47);

  static {
    // Runs once when the class is initialized, before any getDataBinder call can read the table.
    // Each put adds one resource id, and the order of puts does not matter because SparseIntArray
    // keeps its keys sorted itself.
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.activity_admin_ble, LAYOUT_ACTIVITYADMINBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.activity_main_without_drawer, LAYOUT_ACTIVITYMAINWITHOUTDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.activity_widget_configure, LAYOUT_ACTIVITYWIDGETCONFIGURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.ble_device_item, LAYOUT_BLEDEVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.calculation_item, LAYOUT_CALCULATIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.chat_message_item, LAYOUT_CHATMESSAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.code_auth_form, LAYOUT_CODEAUTHFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.content_ble, LAYOUT_CONTENTBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.contract_ble_item, LAYOUT_CONTRACTBLEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.contract_for_headset_item, LAYOUT_CONTRACTFORHEADSETITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.contract_item, LAYOUT_CONTRACTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.contract_phone_item, LAYOUT_CONTRACTPHONEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.contracts_fragment, LAYOUT_CONTRACTSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.contracts_keys_item, LAYOUT_CONTRACTSKEYSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.entrance_info_item, LAYOUT_ENTRANCEINFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_about_widget, LAYOUT_FRAGMENTABOUTWIDGET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_calculations, LAYOUT_FRAGMENTCALCULATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_contract_info, LAYOUT_FRAGMENTCONTRACTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_first_login, LAYOUT_FRAGMENTFIRSTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_headset_devices, LAYOUT_FRAGMENTHEADSETDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_headset_schedule, LAYOUT_FRAGMENTHEADSETSCHEDULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_key_shops, LAYOUT_FRAGMENTKEYSHOPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_keys_for_contract, LAYOUT_FRAGMENTKEYSFORCONTRACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_keys_info, LAYOUT_FRAGMENTKEYSINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_messages, LAYOUT_FRAGMENTMESSAGES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_new_contract, LAYOUT_FRAGMENTNEWCONTRACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_new_key, LAYOUT_FRAGMENTNEWKEY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_new_request, LAYOUT_FRAGMENTNEWREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_phone_settings, LAYOUT_FRAGMENTPHONESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_phones, LAYOUT_FRAGMENTPHONES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_requests, LAYOUT_FRAGMENTREQUESTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.fragment_select_contract, LAYOUT_FRAGMENTSELECTCONTRACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.headset_item, LAYOUT_HEADSETITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.info_item, LAYOUT_INFOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.key_description_item, LAYOUT_KEYDESCRIPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.key_item, LAYOUT_KEYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.key_shop_item, LAYOUT_KEYSHOPITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.keys_fragment, LAYOUT_KEYSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.phone_auth_form, LAYOUT_PHONEAUTHFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.phone_item, LAYOUT_PHONEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.request_description, LAYOUT_REQUESTDESCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.request_item, LAYOUT_REQUESTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.select_contract_item, LAYOUT_SELECTCONTRACTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.selected_contract_item, LAYOUT_SELECTEDCONTRACTITEM);
    // Last entry. A layout added here without a matching switch case would still give a positive
    // number, but it would find no case, leave the switch and get null at the end of
    // getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(ru.dordedor.domofon.prodomofon.R.layout.sms_auth_form, LAYOUT_SMSAUTHFORM);
  }

  /**
   * Builds the binding for a layout whose inflated root is view. The resource id becomes a local
   * number, and any other module's layout yields null. Otherwise the root's tag must be non-null
   * and equal the expected string, or an exception is thrown. Example: layoutId =
   * R.layout.key_item looks up 38, tag "layout/key_item_0" matches, and a new KeyItemBindingImpl
   * is returned. The same id with tag "layout/key_item_1" throws IllegalArgumentException naming
   * key_item.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A result of 0 means the id is not in the table. A positive result is one of the LAYOUT_
    // constants.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only this module's layouts pass. For any other id the tag is never read, and the method
    // returns null at its end.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag is rejected before the switch, so every per-layout comparison below sees a
      // non-null tag. This path throws a plain RuntimeException, unlike the
      // IllegalArgumentException thrown for a wrong tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every number from 1 to 47 has a case, and each case either returns or throws. Control
      // leaves the switch without a result only for a positive number that has no case.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADMINBLE: {
          // Calling equals on the string literal works for a tag of any type. A tag that is not a
          // String, such as an Integer, never matches and falls through to the throw.
          if ("layout/activity_admin_ble_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ActivityAdminBleBindingImpl(component, view);
          }
          // The message appends the received tag through string concatenation. When a view from
          // another layout is passed, that other layout's tag appears in the text.
          throw new IllegalArgumentException("The tag for activity_admin_ble is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            // Each case builds a new binding object on every call, and nothing is cached. Two
            // calls for the same view therefore return two separate bindings.
            return new ru.dordedor.domofon.prodomofon.databinding.ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINWITHOUTDRAWER: {
          // activity_main and activity_main_without_drawer are separate layouts with separate
          // numbers and tags. A root view from one is refused under the other's resource id.
          if ("layout/activity_main_without_drawer_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ActivityMainWithoutDrawerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_without_drawer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWIDGETCONFIGURE: {
          if ("layout/activity_widget_configure_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ActivityWidgetConfigureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_widget_configure is invalid. Received: " + tag);
        }
        case  LAYOUT_BLEDEVICEITEM: {
          if ("layout/ble_device_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.BleDeviceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ble_device_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CALCULATIONITEM: {
          if ("layout/calculation_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.CalculationItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for calculation_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATMESSAGEITEM: {
          if ("layout/chat_message_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ChatMessageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_message_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CODEAUTHFORM: {
          // code_auth_form, phone_auth_form and sms_auth_form are three separate layouts, each
          // checked only against its own tag string.
          if ("layout/code_auth_form_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.CodeAuthFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for code_auth_form is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTBLE: {
          if ("layout/content_ble_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ContentBleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_ble is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTBLEITEM: {
          if ("layout/contract_ble_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ContractBleItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_ble_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTFORHEADSETITEM: {
          if ("layout/contract_for_headset_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ContractForHeadsetItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_for_headset_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTITEM: {
          if ("layout/contract_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ContractItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTPHONEITEM: {
          if ("layout/contract_phone_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ContractPhoneItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contract_phone_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTSFRAGMENT: {
          if ("layout/contracts_fragment_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ContractsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contracts_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTRACTSKEYSITEM: {
          // Tag strings follow one pattern: "layout/", then the layout name, then "_0". For
          // contracts_keys_item that gives "layout/contracts_keys_item_0", the same key used in
          // InnerLayoutIdLookup.
          if ("layout/contracts_keys_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.ContractsKeysItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for contracts_keys_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ENTRANCEINFOITEM: {
          if ("layout/entrance_info_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.EntranceInfoItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for entrance_info_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUTWIDGET: {
          if ("layout/fragment_about_widget_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentAboutWidgetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about_widget is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALCULATIONS: {
          if ("layout/fragment_calculations_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentCalculationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calculations is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTRACTINFO: {
          if ("layout/fragment_contract_info_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentContractInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contract_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFIRSTLOGIN: {
          if ("layout/fragment_first_login_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentFirstLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_first_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHEADSETDEVICES: {
          // Example: layoutId R.layout.fragment_headset_devices looks up 22 and lands here. A root
          // tagged "layout/fragment_headset_schedule_0" would be refused, because that tag belongs
          // to number 23.
          if ("layout/fragment_headset_devices_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentHeadsetDevicesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_headset_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHEADSETSCHEDULE: {
          if ("layout/fragment_headset_schedule_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentHeadsetScheduleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_headset_schedule is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTKEYSHOPS: {
          if ("layout/fragment_key_shops_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentKeyShopsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_key_shops is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTKEYSFORCONTRACT: {
          if ("layout/fragment_keys_for_contract_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentKeysForContractBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_keys_for_contract is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTKEYSINFO: {
          if ("layout/fragment_keys_info_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentKeysInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_keys_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMESSAGES: {
          if ("layout/fragment_messages_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentMessagesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_messages is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNEWCONTRACT: {
          if ("layout/fragment_new_contract_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentNewContractBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_new_contract is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNEWKEY: {
          if ("layout/fragment_new_key_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentNewKeyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_new_key is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNEWREQUEST: {
          if ("layout/fragment_new_request_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentNewRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_new_request is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHONESETTINGS: {
          if ("layout/fragment_phone_settings_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentPhoneSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_phone_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHONES: {
          if ("layout/fragment_phones_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentPhonesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_phones is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREQUESTS: {
          if ("layout/fragment_requests_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentRequestsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_requests is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSELECTCONTRACT: {
          if ("layout/fragment_select_contract_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.FragmentSelectContractBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_contract is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADSETITEM: {
          if ("layout/headset_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.HeadsetItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for headset_item is invalid. Received: " + tag);
        }
        case  LAYOUT_INFOITEM: {
          // info_item and entrance_info_item are different layouts. Only the full tag
          // "layout/info_item_0" matches here, because equals compares the whole string and not a
          // suffix.
          if ("layout/info_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.InfoItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for info_item is invalid. Received: " + tag);
        }
        case  LAYOUT_KEYDESCRIPTIONITEM: {
          if ("layout/key_description_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.KeyDescriptionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for key_description_item is invalid. Received: " + tag);
        }
        case  LAYOUT_KEYITEM: {
          if ("layout/key_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.KeyItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for key_item is invalid. Received: " + tag);
        }
        case  LAYOUT_KEYSHOPITEM: {
          if ("layout/key_shop_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.KeyShopItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for key_shop_item is invalid. Received: " + tag);
        }
        case  LAYOUT_KEYSFRAGMENT: {
          if ("layout/keys_fragment_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.KeysFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for keys_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_PHONEAUTHFORM: {
          if ("layout/phone_auth_form_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.PhoneAuthFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for phone_auth_form is invalid. Received: " + tag);
        }
        case  LAYOUT_PHONEITEM: {
          // Example for a list row: layoutId R.layout.phone_item looks up 42, tag
          // "layout/phone_item_0" matches, and a PhoneItemBindingImpl wraps that row view.
          if ("layout/phone_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.PhoneItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for phone_item is invalid. Received: " + tag);
        }
        case  LAYOUT_REQUESTDESCRIPTION: {
          if ("layout/request_description_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.RequestDescriptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for request_description is invalid. Received: " + tag);
        }
        case  LAYOUT_REQUESTITEM: {
          if ("layout/request_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.RequestItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for request_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTCONTRACTITEM: {
          if ("layout/select_contract_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.SelectContractItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_contract_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTEDCONTRACTITEM: {
          // Tag "layout/select_contract_item_0" fails here despite the similar name, because
          // equals compares the whole string.
          if ("layout/selected_contract_item_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.SelectedContractItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for selected_contract_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SMSAUTHFORM: {
          // Last case, for number 47. Any number above 47 has no case and reaches the final
          // return.
          if ("layout/sms_auth_form_0".equals(tag)) {
            return new ru.dordedor.domofon.prodomofon.databinding.SmsAuthFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sms_auth_form is invalid. Received: " + tag);
        }
      }
    }
    // Reached when the resource id is not in the table, or when a positive number has no case.
    return null;
  }

  /**
   * Variant for a layout whose binding spans several root views, with views[0] supplying the tag.
   * The same table decides whether the layout belongs to this module.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below cannot go out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. The remaining views are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // As in the single-view variant, a module layout whose first root has no tag throws here.
        throw new RuntimeException("view must have a tag");
      }
    }
    // This variant has no per-layout cases. Every input that passes the tag check therefore
    // returns null, and the only exception comes from a missing tag.
    return null;
  }

  /**
   * Reverse of the tag check: turns a tag string such as "layout/phone_item_0" into
   * R.layout.phone_item. Returns 0 for a null tag and for any string not in the table, for example
   * "layout/phone_item_1" or a tag from another module.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning here, before InnerLayoutIdLookup is touched, means a null tag does not trigger
    // that class's static initialization.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup runs its static block once, under Java
    // class-initialization rules, and later calls reuse the filled map.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A miss gives null, which becomes 0 instead of being unboxed, so no NullPointerException can
    // occur. A hit is unboxed to the int resource id.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable id into its name through InnerBrLookup. Example: 14 gives "item" and
   * 28 gives "shop". An id with no entry, such as 5 or 100, gives null because SparseArray.get
   * returns null for missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Returns the mappers of other modules that this module depends on: the base adapters mapper
   * first, then three module mappers. Each call builds a new list and new mapper objects.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 4 equals the number of adds below, so the list never grows.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    // The androidx base adapters mapper, from the data binding library itself.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.zero.domofonlauncher.DataBinderMapperImpl());
    result.add(new dev.zero.io.DataBinderMapperImpl());
    result.add(new dev.zero.sippanel.DataBinderMapperImpl());
    // The caller gets a mutable ArrayList. Changing it does not affect later calls, because each
    // call builds a fresh one.
    return result;
  }

  /**
   * Keeps the tag-to-resource-id map in its own nested class, so the map is built only when
   * getLayoutId first reaches past its null check, not when DataBinderMapperImpl loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same 47 tag strings tested in getDataBinder. Values are R.layout ids, the same
     * ids used as keys of INTERNAL_LAYOUT_ID_LOOKUP. The map is package-visible and mutable, and
     * only the static block below writes to it.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(47);

    static {
      // A tag string changed in the switch above must be changed here too. Otherwise getLayoutId
      // returns 0 for a tag that getDataBinder accepts, or the reverse.
      sKeys.put("layout/activity_admin_ble_0", ru.dordedor.domofon.prodomofon.R.layout.activity_admin_ble);
      sKeys.put("layout/activity_login_0", ru.dordedor.domofon.prodomofon.R.layout.activity_login);
      sKeys.put("layout/activity_main_0", ru.dordedor.domofon.prodomofon.R.layout.activity_main);
      sKeys.put("layout/activity_main_without_drawer_0", ru.dordedor.domofon.prodomofon.R.layout.activity_main_without_drawer);
      sKeys.put("layout/activity_widget_configure_0", ru.dordedor.domofon.prodomofon.R.layout.activity_widget_configure);
      sKeys.put("layout/ble_device_item_0", ru.dordedor.domofon.prodomofon.R.layout.ble_device_item);
      sKeys.put("layout/calculation_item_0", ru.dordedor.domofon.prodomofon.R.layout.calculation_item);
      sKeys.put("layout/chat_message_item_0", ru.dordedor.domofon.prodomofon.R.layout.chat_message_item);
      sKeys.put("layout/code_auth_form_0", ru.dordedor.domofon.prodomofon.R.layout.code_auth_form);
      sKeys.put("layout/content_ble_0", ru.dordedor.domofon.prodomofon.R.layout.content_ble);
      sKeys.put("layout/contract_ble_item_0", ru.dordedor.domofon.prodomofon.R.layout.contract_ble_item);
      sKeys.put("layout/contract_for_headset_item_0", ru.dordedor.domofon.prodomofon.R.layout.contract_for_headset_item);
      sKeys.put("layout/contract_item_0", ru.dordedor.domofon.prodomofon.R.layout.contract_item);
      sKeys.put("layout/contract_phone_item_0", ru.dordedor.domofon.prodomofon.R.layout.contract_phone_item);
      sKeys.put("layout/contracts_fragment_0", ru.dordedor.domofon.prodomofon.R.layout.contracts_fragment);
      sKeys.put("layout/contracts_keys_item_0", ru.dordedor.domofon.prodomofon.R.layout.contracts_keys_item);
      sKeys.put("layout/entrance_info_item_0", ru.dordedor.domofon.prodomofon.R.layout.entrance_info_item);
      sKeys.put("layout/fragment_about_widget_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_about_widget);
      sKeys.put("layout/fragment_calculations_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_calculations);
      sKeys.put("layout/fragment_contract_info_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_contract_info);
      sKeys.put("layout/fragment_first_login_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_first_login);
      sKeys.put("layout/fragment_headset_devices_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_headset_devices);
      sKeys.put("layout/fragment_headset_schedule_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_headset_schedule);
      sKeys.put("layout/fragment_key_shops_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_key_shops);
      sKeys.put("layout/fragment_keys_for_contract_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_keys_for_contract);
      sKeys.put("layout/fragment_keys_info_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_keys_info);
      sKeys.put("layout/fragment_messages_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_messages);
      sKeys.put("layout/fragment_new_contract_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_new_contract);
      sKeys.put("layout/fragment_new_key_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_new_key);
      sKeys.put("layout/fragment_new_request_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_new_request);
      sKeys.put("layout/fragment_phone_settings_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_phone_settings);
      sKeys.put("layout/fragment_phones_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_phones);
      sKeys.put("layout/fragment_requests_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_requests);
      sKeys.put("layout/fragment_select_contract_0", ru.dordedor.domofon.prodomofon.R.layout.fragment_select_contract);
      sKeys.put("layout/headset_item_0", ru.dordedor.domofon.prodomofon.R.layout.headset_item);
      sKeys.put("layout/info_item_0", ru.dordedor.domofon.prodomofon.R.layout.info_item);
      sKeys.put("layout/key_description_item_0", ru.dordedor.domofon.prodomofon.R.layout.key_description_item);
      sKeys.put("layout/key_item_0", ru.dordedor.domofon.prodomofon.R.layout.key_item);
      sKeys.put("layout/key_shop_item_0", ru.dordedor.domofon.prodomofon.R.layout.key_shop_item);
      sKeys.put("layout/keys_fragment_0", ru.dordedor.domofon.prodomofon.R.layout.keys_fragment);
      sKeys.put("layout/phone_auth_form_0", ru.dordedor.domofon.prodomofon.R.layout.phone_auth_form);
      sKeys.put("layout/phone_item_0", ru.dordedor.domofon.prodomofon.R.layout.phone_item);
      sKeys.put("layout/request_description_0", ru.dordedor.domofon.prodomofon.R.layout.request_description);
      sKeys.put("layout/request_item_0", ru.dordedor.domofon.prodomofon.R.layout.request_item);
      sKeys.put("layout/select_contract_item_0", ru.dordedor.domofon.prodomofon.R.layout.select_contract_item);
      sKeys.put("layout/selected_contract_item_0", ru.dordedor.domofon.prodomofon.R.layout.selected_contract_item);
      // Last of the 47 entries, matching the last switch case and the last put into
      // INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/sms_auth_form_0", ru.dordedor.domofon.prodomofon.R.layout.sms_auth_form);
    }
  }

  /**
   * Names of binding variables keyed by numeric id, read only by convertBrIdToString. Like
   * InnerLayoutIdLookup, it is filled on first use.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 17 matches the 17 puts. The ids are sparse (0, 4, 7–14, 18–21, 24, 27, 28), and a
     * SparseArray holds only the ids that are present.
     */
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(17);

    static {
      // Id 0 is named "_all". Ids in the gaps, such as 1–3 and 5–6, have no entry and give null
      // from convertBrIdToString.
      sKeys.put(0, "_all");
      sKeys.put(4, "calc");
      sKeys.put(7, "contract");
      sKeys.put(8, "contractKeys");
      sKeys.put(9, "contractPhone");
      sKeys.put(10, "costVM");
      sKeys.put(11, "data");
      sKeys.put(12, "device");
      sKeys.put(13, "enableToEdit");
      sKeys.put(14, "item");
      sKeys.put(18, "key");
      sKeys.put(19, "message");
      sKeys.put(20, "model");
      sKeys.put(21, "number");
      sKeys.put(24, "phone");
      sKeys.put(27, "request");
      // Highest id in the table. Any larger id, and any id between the listed ones, returns null.
      sKeys.put(28, "shop");
    }
  }
}
