// Stand-in for LitePal (org.litepal), the ORM library, which no registry here serves: a query built
// from a condition with '?' placeholders, an order and a limit.
package org.litepal;

import org.litepal.crud.TableMapper;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private String[] conditions;
    private String orderBy;
    private String limit;
    private String offset;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public FluentQuery offset(int value) {
        offset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return TableMapper.of(modelClass).find(modelClass, clause(conditions), args(conditions), orderBy, limit, offset, isEager);
    }

    public <T> T findFirst(Class<T> modelClass) {
        // Limit and offset set on the query are not passed on here, so findFirst and findLast
        // ignore them. LitePal takes the offset into account.
        return TableMapper.of(modelClass).findFirst(modelClass, clause(conditions), args(conditions), orderBy != null ? orderBy : "id", false);
    }

    public <T> T findLast(Class<T> modelClass) {
        String order = orderBy != null ? orderBy : "id desc";
        if (orderBy != null) {
            // the last row of the given order is the first of the reversed one
            order = orderBy.toLowerCase().endsWith(" desc") ? orderBy.substring(0, orderBy.length() - 5) : orderBy + " desc";
        }
        return TableMapper.of(modelClass).findFirst(modelClass, clause(conditions), args(conditions), order, false);
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
