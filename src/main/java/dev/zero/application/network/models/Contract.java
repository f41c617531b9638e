/*
 * Holds one contract record as it arrives in the server's JSON and as it is kept in a Realm
 * database. Gson fills the exposed fields by their serialized names, and Realm stores the object
 * keyed by id. Most members are plain getters and setters over that shared state. A few methods
 * derive values from it: getToPay turns a missing amount into zero, and the two readable-address
 * methods format street, house and flat. Those two add the alias only when it is nonzero and
 * aliasMatchesFlat says it differs from the flat. hasCamera walks the devices and their panels.
 */
package dev.zero.application.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Locale;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Contract extends RealmObject {
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("balance")
    private float balance;
    @Expose
    @SerializedName("clearAddress")
    private String clearAddress;
    @Expose
    @SerializedName("searchAddress")
    private String searchAddress;
    @Expose
    @SerializedName("alias")
    private int alias;
    @Expose
    @SerializedName("port")
    private long port;
    @Expose
    @SerializedName("confirmed")
    private boolean confirmed;
    @Expose
    @SerializedName("created")
    private String created;
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    @Expose
    @SerializedName("flat")
    private String flat;
    @Expose
    @SerializedName("house")
    private String house;
    @Expose
    @SerializedName("houseId")
    private int houseId;
    @Expose
    @SerializedName("number")
    private long number;
    @Expose
    @SerializedName("porch")
    private String porch;
    @Expose
    @SerializedName("street")
    private String street;
    /**
     * Boxed, so a missing JSON value stays null. getToPay reads that null as 0, while toString
     * shows the raw null.
     */
    @Expose
    @SerializedName("toPay")
    private Long toPay;
    @Expose
    @SerializedName("userId")
    private String userId;
    /**
     * Realm primary key, filled from the server's _id. Realm requires it to be unique among stored
     * contracts.
     */
    @PrimaryKey
    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("noCaptchaConfirmHash")
    private String noCaptchaConfirmHash;
    private String linkToPay;
    @Expose
    @SerializedName("sipAllowed")
    private boolean sipAllowed;
    @Expose
    @SerializedName("sipDevice")
    private boolean sipDevice;
    private boolean ownedByUser;
    private Headset headset;
    @Expose
    @SerializedName("customNamesOfPanel")
    private RealmList<ContractPanelName> contractPanelNameList;
    @Expose
    @SerializedName("devices")
    private RealmList<ContractDevice> devices;

    @Expose
    @SerializedName("companyId")
    private String companyId;
    @Expose
    @SerializedName("entrances")
    private RealmList<String> entrances;
    @Expose
    @SerializedName("allowMoreKeys")
    private long allowMoreKeys;
    @Expose
    @SerializedName("reserved")
    private long reserved;
    @Expose
    @SerializedName("userActivated")
    private boolean userActivated;
    /**
     * keyNumbers and buttons are set to null by every constructor. They stay null unless the JSON
     * carries those keys or a setter fills them, so readers must handle null.
     */
    @Expose
    @SerializedName("keyNumbers")
    private RealmList<String> keyNumbers;
    @Expose
    @SerializedName("buttons")
    private RealmList<String> buttons;
    @Expose
    @SerializedName("owners")
    private long owners;
    @Expose
    @SerializedName("pipe")
    private boolean pipe;
    @Expose
    @SerializedName("closed")
    private boolean closed;
    @Expose
    @SerializedName("coords")
    private Coords coords;

    /**
     * Realm requires a public no-argument constructor. Every field other than keyNumbers and
     * buttons keeps its Java default of false, 0 or null.
     */
    public Contract() {
        setKeyNumbers(null);
        setButtons(null);
    }

    /**
     * number and balance arrive as int and are widened to the long and float fields. Every field
     * not passed in keeps its default.
     */
    public Contract(String id, int number, String address, int balance, Long toPay) {
        this.setKeyNumbers(null);
        this.setButtons(null);
        this.id = id;
        this.number = number;
        this.address = address;
        this.balance = balance;
        this.toPay = toPay;
    }

    /**
     * Does the same as the five-argument constructor and also sets deviceId.
     */
    public Contract(String id, int number, String deviceId, String address, int balance, Long toPay) {
        setKeyNumbers(null);
        setButtons(null);
        this.id = id;
        this.number = number;
        this.address = address;
        this.balance = balance;
        this.deviceId = deviceId;
        this.toPay = toPay;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFlat() {
        return flat;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getPorch() {
        return porch;
    }

    public void setPorch(String porch) {
        this.porch = porch;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Returns 0 in place of a null amount, so callers can unbox the result without a null check. A
     * setToPay(null) therefore reads back as 0.
     */
    public Long getToPay() {
        if (toPay == null) {
            return 0L;
        } else {
            return toPay;
        }
    }

    public void setToPay(Long toPay) {
        this.toPay = toPay;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAlias() {
        return alias;
    }

    public void setAlias(int alias) {
        this.alias = alias;
    }

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public String getSearchAddress() {
        return searchAddress;
    }

    public void setSearchAddress(String searchAddress) {
        this.searchAddress = searchAddress;
    }

    public String getClearAddress() {
        return clearAddress;
    }

    public void setClearAddress(String clearAddress) {
        this.clearAddress = clearAddress;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public long getAllowMoreKeys() {
        return allowMoreKeys;
    }

    public void setAllowMoreKeys(long allowMoreKeys) {
        this.allowMoreKeys = allowMoreKeys;
    }

    public long getReserved() {
        return reserved;
    }

    public void setReserved(long reserved) {
        this.reserved = reserved;
    }

    public boolean isUserActivated() {
        return userActivated;
    }

    public void setUserActivated(boolean userActivated) {
        this.userActivated = userActivated;
    }

    public RealmList<String> getKeyNumbers() {
        return keyNumbers;
    }

    public void setKeyNumbers(RealmList<String> keyNumbers) {
        this.keyNumbers = keyNumbers;
    }

    public RealmList<String> getButtons() {
        return buttons;
    }

    public void setButtons(RealmList<String> buttons) {
        this.buttons = buttons;
    }

    public long getOwners() {
        return owners;
    }

    public void setOwners(long owners) {
        this.owners = owners;
    }

    public boolean isPipe() {
        return pipe;
    }

    public void setPipe(boolean pipe) {
        this.pipe = pipe;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public Coords getCoords() {
        return coords;
    }

    public void setCoords(Coords coords) {
        this.coords = coords;
    }

    @Override
    public String toString() {
        // Prints the core fields only. noCaptchaConfirmHash, linkToPay, the SIP flags,
        // ownedByUser, headset, the panel names and the devices are left out, and toPay appears
        // raw, possibly null.
        return new ToStringBuilder(this)
                .append("id", id)
                .append("address", address)
                .append("balance", balance)
                .append("confirmed", confirmed)
                .append("created", created)
                .append("deviceId", deviceId)
                .append("flat", flat)
                .append("house", house)
                .append("houseId", houseId)
                .append("number", number)
                .append("porch", porch)
                .append("street", street)
                .append("toPay", toPay)
                .append("userId", userId)
                .append("alias", alias)
                .append("port", port)
                .append("searchAddress", searchAddress)
                .append("clearAddress", clearAddress)
                .append("companyId", companyId)
                .append("allowMoreKeys", allowMoreKeys)
                .append("reserved", reserved)
                .append("userActivated", userActivated)
                .append("keyNumbers", keyNumbers)
                .append("buttons", buttons)
                .append("owners", owners)
                .append("pipe", pipe)
                .append("closed", closed)
                .append("coords", coords)
                .toString();
    }

    public String getNoCaptchaConfirmHash() {
        return noCaptchaConfirmHash;
    }

    public void setNoCaptchaConfirmHash(String noCaptchaConfirmHash) {
        this.noCaptchaConfirmHash = noCaptchaConfirmHash;
    }

    /**
     * Example: street "Main", house "5" and flat "12" give "Main, 5 кв. 12 ". With alias 0 or 12
     * that is the result, and with alias 3 it becomes "Main, 5 кв. 12 (3)", the trailing space in
     * the pattern separating the suffix.
     */
    public String getReadableAddress() {
        try {
            // String.format writes a null street, house or flat as the text null rather than
            // failing.
            String result = String.format("%1$s, %2$s кв. %3$s ", street, house, flat);
            // Short-circuit matters: with alias 0 the flat is never parsed, so a non-numeric flat
            // such as "12a" is fine. With a nonzero alias a non-numeric flat counts as different.
            return
                    alias == 0 || aliasMatchesFlat()
                            ? result
                            : result.concat(String.format(Locale.getDefault(), "(%d)", alias));
        } catch (Exception e) {
            // Any exception raised while building the text yields an empty string instead of
            // propagating.
            return "";
        }
    }

    /**
     * Orders the parts as flat, house, street. Example: flat "12", house "5" and street "Main"
     * give "кв.12, д.5, Main". With alias 3 the suffix is joined with no space, giving "кв.12,
     * д.5, Main(3)".
     */
    public String getReadableAddress2() {
        try {
            String result = String.format("кв.%1$s, д.%2$s, %3$s", flat, house, street);

            // Uses the same alias rule as getReadableAddress. Locale.getDefault decides how the
            // alias digits are rendered.
            return
                    alias == 0 || aliasMatchesFlat()
                            ? result
                            : result.concat(String.format(Locale.getDefault(), "(%d)", alias));
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the alias is the flat's own number; a flat such as "12a" has none, so it never is. */
    public boolean aliasMatchesFlat() {
        // A null flat also makes parseInt throw NumberFormatException, so it returns false. So
        // does a flat padded with spaces, such as " 12".
        try {
            return alias == Integer.parseInt(flat);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getLinkToPay() {
        return linkToPay;
    }

    public void setLinkToPay(String linkToPay) {
        this.linkToPay = linkToPay;
    }

    public RealmList<String> getEntrances() {
        return entrances;
    }

    public void setEntrances(RealmList<String> entrances) {
        this.entrances = entrances;
    }

    public boolean isSipAllowed() {
        return sipAllowed;
    }

    public void setSipAllowed(boolean sipAllowed) {
        this.sipAllowed = sipAllowed;
    }

    public boolean isSipDevice() {
        return sipDevice;
    }

    public void setSipDevice(boolean sipDevice) {
        this.sipDevice = sipDevice;
    }

    public boolean isOwnedByUser() {
        return ownedByUser;
    }

    public void setOwnedByUser(boolean ownedByUser) {
        this.ownedByUser = ownedByUser;
    }

    public Headset getHeadset() {
        return headset;
    }

    public void setHeadset(Headset headset) {
        this.headset = headset;
    }

    public RealmList<ContractPanelName> getContractPanelNameList() {
        return contractPanelNameList;
    }

    public void setContractPanelNameList(RealmList<ContractPanelName> contractPanelNameList) {
        this.contractPanelNameList = contractPanelNameList;
    }

    public RealmList<ContractDevice> getDevices() {
        return devices;
    }

    public void setDevices(RealmList<ContractDevice> devices) {
        this.devices = devices;
    }

    /**
     * Returns true at the first panel whose camera flag is non-null and true, and skips devices
     * whose panel list is null. devices itself must be set, because the loop reads it without a
     * null check.
     */
    public boolean hasCamera() {
        for (ContractDevice device : this.getDevices()) {
            if (device.getPanels() != null) {
                for (ContractDevicePanel panel : device.getPanels()) {
                    // getCamera yields a Boolean, so the null test must come first to avoid
                    // unboxing null.
                    if (panel.getCamera() != null && panel.getCamera()) return true;
                }
            }
        }
        return false;
    }
}
