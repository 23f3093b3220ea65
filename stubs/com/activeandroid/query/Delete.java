// Stand-in for ActiveAndroid (not the real library): the DELETE part of a query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete implements Sqlable {
    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    @Override
    public String toSql() {
        return "DELETE ";
    }
}
