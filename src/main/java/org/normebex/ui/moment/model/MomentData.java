/*
 * Title, URL and content strings carried as the data of a MomentResponse.
 */
package org.normebex.ui.moment.model;

public class MomentData {
    public String title;
    public String url;
    public String content;
}
