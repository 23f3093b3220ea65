// Stand-in for ActiveAndroid (not the real library): FROM/WHERE/ORDER BY/LIMIT of a query; the
// values of the where clause are bound as arguments.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From implements Sqlable {
    private final Class<? extends Model> mType;
    private final Sqlable mQueryBase;
    private String mWhere;
    private String mGroupBy;
    private String mHaving;
    private String mOrderBy;
    private String mLimit;
    private String mOffset;
    private final List<Object> mArguments = new ArrayList<Object>();

    public From(Class<? extends Model> table, Sqlable queryBase) {
        mType = table;
        mQueryBase = queryBase;
    }

    public From where(String clause) {
        mWhere = mWhere == null ? clause : mWhere + " AND " + clause;
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        if (args != null) {
            for (Object a : args) mArguments.add(a);
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From having(String having) {
        mHaving = having;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        mLimit = limit;
        return this;
    }

    public From offset(int offset) {
        return offset(String.valueOf(offset));
    }

    public From offset(String offset) {
        mOffset = offset;
        return this;
    }

    @Override
    public String toSql() {
        StringBuilder sql = new StringBuilder(mQueryBase.toSql());
        sql.append("FROM ").append(Cache.getTableName(mType)).append(' ');
        if (mWhere != null) sql.append("WHERE ").append(mWhere).append(' ');
        if (mGroupBy != null) sql.append("GROUP BY ").append(mGroupBy).append(' ');
        if (mHaving != null) sql.append("HAVING ").append(mHaving).append(' ');
        if (mOrderBy != null) sql.append("ORDER BY ").append(mOrderBy).append(' ');
        if (mLimit != null) sql.append("LIMIT ").append(mLimit).append(' ');
        if (mOffset != null) sql.append("OFFSET ").append(mOffset).append(' ');
        return sql.toString().trim();
    }

    public String[] getArguments() {
        String[] out = new String[mArguments.size()];
        for (int i = 0; i < out.length; i++) {
            Object a = mArguments.get(i);
            if (a instanceof Boolean) out[i] = (Boolean) a ? "1" : "0";
            else if (a instanceof Model) out[i] = String.valueOf(((Model) a).getId());
            else if (a instanceof java.util.Date) out[i] = String.valueOf(((java.util.Date) a).getTime());
            else out[i] = String.valueOf(a);
        }
        return out;
    }

    /** Runs the query: a SELECT returns the loaded rows, anything else is executed and returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (mQueryBase instanceof Select) {
            return (List<T>) load(toSql());
        }
        Cache.openDatabase().execSQL(toSql(), getArguments());
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        if (mQueryBase instanceof Select) {
            limit(1);
            List<Model> rows = load(toSql());
            return rows.isEmpty() ? null : (T) rows.get(0);
        }
        Cache.openDatabase().execSQL(toSql(), getArguments());
        return null;
    }

    /** Runs a query whose base (e.g. "select count(Id) ") yields one number. */
    public int countTable() {
        Cursor c = Cache.openDatabase().rawQuery(toSql(), getArguments());
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private List<Model> load(String sql) {
        List<Model> out = new ArrayList<Model>();
        Cursor c = Cache.openDatabase().rawQuery(sql, getArguments());
        try {
            // This stub builds a new instance for every row. ActiveAndroid first checks its entity
            // cache and reuses the instance it has already loaded for that id.
            Constructor<? extends Model> ctor = mType.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                Model m = ctor.newInstance();
                m.loadFromCursor(c);
                out.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return out;
    }
}
