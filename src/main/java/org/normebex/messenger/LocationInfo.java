package org.normebex.messenger;

/**
 * What a nearby user's data JSON tells of them: the gender (0 male, 1 female, 2 not said) and the
 * two-letter country code, under the keys the profile's detail JSON uses.
 */
public class LocationInfo {
    public Integer gender;
    public String country_short2;
}
