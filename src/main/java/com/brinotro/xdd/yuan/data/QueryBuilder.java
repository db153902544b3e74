/*
 * Package-private fluent builder that collects WHERE conditions with positional arguments, ORDER
 * BY terms, DISTINCT and a row limit, then returns them in the string form SQLiteDatabase.query
 * expects. Conditions are always joined with AND and each value is bound through a ? placeholder.
 * having and groupBy have no setters here, so they stay null.
 */
package com.brinotro.xdd.yuan.data;

import java.util.ArrayList;
import java.util.List;

final class QueryBuilder {

    private boolean distinct = false;
    private StringBuilder selection = null;
    private StringBuilder orderBy = null;
    private List<String> selectionArgs = new ArrayList<String>();
    private String having = null;
    private String groupBy = null;
    private int limit = -1;

    QueryBuilder() {
    }

    final QueryBuilder distinct() {
        this.distinct = true;
        return this;
    }

    final QueryBuilder appendCondition(String column, String comparator, Object value) {
        // A null value drops the whole condition. For example, whereEquals("id",
        // null).whereEquals("type", 2) yields selection "type=?" with args ["2"].
        if (value != null) {
            if (this.selection == null) {
                this.selection = new StringBuilder();
            } else if (this.selection.length() > 0) {
                this.selection.append(" AND ");
            }
            String arg = null;
            // A Boolean value is bound as "1" or "0" to match SQLite integer storage; other values
            // use String.valueOf.
            if (value.getClass().equals(Boolean.class) || value.getClass().equals(boolean.class)) {
                arg = String.valueOf(((Boolean)value).booleanValue() ? 1 : 0);
            } else {
                arg = String.valueOf(value);
            }
            // Column and comparator are written without spaces, giving text such as "create_at>?"
            // with the value in the matching argument slot.
            this.selection.append(column).append(comparator).append("?");
            this.selectionArgs.add(arg);
        }

        return this;
    }

    final QueryBuilder whereEquals(String column, Object value) {
        return this.appendCondition(column, "=", value);
    }

    final QueryBuilder whereGreater(String column, Object value) {
        return this.appendCondition(column, ">", value);
    }

    final QueryBuilder whereLess(String column, Object value) {
        return this.appendCondition(column, "<", value);
    }

    final QueryBuilder orderByDesc(String column) {
        return this.appendOrder(column, true);
    }

    final QueryBuilder orderByAsc(String column) {
        return this.appendOrder(column, false);
    }

    private QueryBuilder appendOrder(String column, boolean desc) {
        if (this.orderBy == null) {
            this.orderBy = new StringBuilder();
        } else if (this.orderBy.length() > 0) {
            this.orderBy.append(",");
        }
        // Terms keep the order they were added in. For example,
        // orderByAsc("create_at").orderByDesc("id") gives "create_at ASC,id DESC".
        this.orderBy.append(column).append(desc ? " DESC" : " ASC");
        return this;
    }

    final QueryBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    final boolean isDistinct() {
        return distinct;
    }

    final String getSelection() {
        return this.selection == null ? null : this.selection.toString();
    }

    final String[] getSelectionArgs() {
        if (this.selectionArgs == null || this.selectionArgs.size() <= 0) {
            return new String[0];
        }
        return this.selectionArgs.toArray(new String[this.selectionArgs.size()]);
    }

    final String getOrderBy() {
        return this.orderBy == null ? null : this.orderBy.toString();
    }

    final String getHaving() {
        return having;
    }

    final String getGroupBy() {
        return groupBy;
    }

    final String getLimit() {
        // The default -1, or any negative limit, becomes null, which means no LIMIT clause.
        return limit < 0 ? null : String.valueOf(limit);
    }
}
