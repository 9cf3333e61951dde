/*
 * Holds one country's dial code, short name, name and phone format, filled by the constructor, the
 * setters or parse.
 */
package org.normebex.ui.Contact;

public class CountryInfo {
    public String countryCode;
    public String name;
    public String phoneFormat;
    public String shortName;

    public CountryInfo(String cc, String shortName, String name, String phoneFormat) {
        this.countryCode = cc;
        this.shortName = shortName;
        this.name = name;
        this.phoneFormat = phoneFormat;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getName() {
        return this.name;
    }

    public String getPhoneFormat() {
        return this.phoneFormat;
    }

    public String getShortName() {
        return this.shortName;
    }

    /**
     * Splits on ';' in the order code;shortName;name;phoneFormat and fills missing fields with "".
     * For example, "a;b" gives code "a", short name "b" and two empty fields. Null or empty input
     * returns null and leaves the object as it was; otherwise it returns this.
     */
    public CountryInfo parse(String countryInfo) {
        if (countryInfo == null || countryInfo.length() == 0) {
            return null;
        }

        String[] info = countryInfo.split(";");
        int length = info.length;
        this.countryCode = length > 0 ? info[0] : "";
        this.shortName = length > 1 ? info[1] : "";
        this.name = length > 2 ? info[2] : "";
        this.phoneFormat = length > 3 ? info[3] : "";

        return this;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneFormat(String phoneFormat) {
        this.phoneFormat = phoneFormat;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public CountryInfo() {
    }
}
