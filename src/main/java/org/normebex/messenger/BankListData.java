package org.normebex.messenger;

/**
 * A bank a card can be bound from for withdrawals, as the wallet's bank list gives it: its name,
 * short name (its initials, matched by the list's filter), its code (sent with the binding) and the
 * letter it is listed under. The first bank of each letter heads its group in the list.
 */
public class BankListData {
    private String name = "";
    private String shortName = "";
    private String bankCode = "";
    private String flag = "";
    private transient boolean group;

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getFlag() {
        return flag;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}
