package dev.zero.application.network.models;

/**
 * A row of the contract's services list: a section header, a regular service or a single
 * service. Built on the device from RegularServices and SingleService; not stored.
 */
public class CostItem {

    public enum Type { HEADER, ITEM_REGULAR, ITEM_SINGLE }

    private String id;
    private String text;
    private int cost;
    private Type type;
    private boolean editable;
    private boolean hidden;
    private boolean activated;
    private boolean includable;
    private String groupId;
    private String removeAfter;
    private String textColor;
    private RegularServices.Messages messages;
    private boolean disabled;

    /** A header or a single service: only text, price and kind. */
    public CostItem(String text, int cost, Type type) {
        this.text = text;
        this.cost = cost;
        this.type = type;
    }

    /** A regular service, with the flags and texts of its RegularServices. */
    public CostItem(String id, String text, int cost, Type type, boolean editable, boolean hidden,
                    boolean activated, boolean includable, String groupId, String removeAfter,
                    String textColor, RegularServices.Messages messages, boolean disabled) {
        this(text, cost, type);
        this.id = id;
        this.editable = editable;
        this.hidden = hidden;
        this.activated = activated;
        this.includable = includable;
        this.groupId = groupId;
        this.removeAfter = removeAfter;
        this.textColor = textColor;
        this.messages = messages;
        this.disabled = disabled;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    public int getCost() { return cost; }
    public Type getType() { return type; }
    public boolean isEditable() { return editable; }
    public boolean isHidden() { return hidden; }
    public boolean isActivated() { return activated; }
    public boolean isIncludable() { return includable; }
    public String getGroupId() { return groupId; }
    public String getRemoveAfter() { return removeAfter; }
    public String getTextColor() { return textColor; }
    public RegularServices.Messages getMessages() { return messages; }
    public boolean isDisabled() { return disabled; }
}
