/*
 * Update details: version name, URL, md5, id, name and an attached Comment2.
 */
package org.normebex.ui.moment.model;

public class UpdateResult {
    public String versionName;
    public String url;
    public String md5;
    public String id;
    public String name;
    public Comment2 comment;
}
