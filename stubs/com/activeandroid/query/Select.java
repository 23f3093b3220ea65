// Stand-in for ActiveAndroid (not the real library): the SELECT part of a query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select implements Sqlable {
    private final String[] mColumns;
    private boolean mDistinct;

    public Select() {
        mColumns = null;
    }

    public Select(String... columns) {
        mColumns = columns;
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    public Select all() {
        // This stub only clears the DISTINCT flag here. ActiveAndroid also writes ALL into the
        // SQL, which SQL treats the same as no keyword.
        mDistinct = false;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    @Override
    public String toSql() {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (mDistinct) sql.append("DISTINCT ");
        if (mColumns != null && mColumns.length > 0) {
            for (int i = 0; i < mColumns.length; i++) {
                if (i > 0) sql.append(", ");
                sql.append(mColumns[i]);
            }
            sql.append(' ');
        } else {
            sql.append("* ");
        }
        return sql.toString();
    }
}
