/*
 * A serializable pair of an id and a name. Two pairs are equal when both id and name match.
 */
package org.normebex.ui.moment.model;

import java.io.Serializable;

public class NamedId implements Serializable {


    /**
     * Fixed at 1, so changes to the class do not break reading earlier streams.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    public NamedId(String id, String name) { // 唯一构造函数

        this.id = id;

        this.name = name;

    }

    public String getId() {

        return this.id;

    }

    public void setId(String id) {

        this.id = id;

    }


    public void setName(String name) {

        this.name = name;

    }


    /**
     * The same reference is equal at once. Otherwise the other object must be a NamedId, or a
     * subclass, whose id and then name both match by String.equals.
     */
    @Override

    public boolean equals(Object object) {

        if (this == object) {

            return true;

        }

        if (object != null && object instanceof NamedId) {

            NamedId that = (NamedId) object;

            if (this.id.equals(that.id) && this.name.equals(that.name)) {

                return true;

            } else {

                return false;
            }
        } else {

            return false;
        }
    }

    public String getName() {

        return name;

    }
}
