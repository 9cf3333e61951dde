package org.normebex.messenger;

import org.normebex.tgnet.TLObject;

/**
 * The names one account keeps for another user, part of that user's full profile: the note name
 * the account gave the contact (first and last), the group alias parts (prefix and suffix), and the
 * name of the chat the contact was found in.
 */
public class UserNameInfo extends TLObject {
    private String firstName = "";
    private String lastName = "";
    private String prefix = "";
    private String suffix = "";
    private String sourceName = "";

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName == null ? "" : firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? "" : lastName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName == null ? "" : sourceName;
    }
}
