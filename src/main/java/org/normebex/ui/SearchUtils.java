package org.normebex.ui;

/** Matching rules the local list searches share. */
public class SearchUtils {

    /** True when a word of name, one that follows the separator, starts with the query. */
    public static boolean matchesAfterSeparator(String separator, String query, String name) {
        return name != null && query != null && name.contains(separator + query);
    }
}
