package org.normebex.ui.redpacket;

/**
 * Plain holder with no validation or defaults: the strings stay null and icon stays 0 until their
 * setters are called.
 */
public class RedpacketPromptData {
    private String name;
    private String code;
    private String defaultMessage;
    private int icon;

    public String getCode() {
        return code;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The theme's id a packet is sent with: its code. */
    public String getId() {
        return code;
    }

    /** The message a packet of this theme carries when the sender types none. */
    public String getDefaultText() {
        return defaultMessage;
    }
}
