// Stand-in for ActiveAndroid (not the real library): a piece of a query that renders as SQL.
package com.activeandroid.query;

public interface Sqlable {
    String toSql();
}
