// Stand-in for ActiveAndroid (not the real library): a row of the table its class names; save()
// inserts or updates it, delete() removes it, queries load it from a cursor.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public abstract class Model {
    public Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setId(long id) {
        mId = id;
    }

    /** Lets a model whose rows are read by hand keep the row id it read. */
    protected final void setModelId(Long id) {
        mId = id;
    }

    public final Long save() {
        Cache.TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<Field, String> e : info.columns.entrySet()) {
                put(values, e.getValue(), e.getKey().get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            mId = db.insert(info.name, null, values);
        } else {
            db.update(info.name, values, "Id=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) return;
        Cache.openDatabase().delete(Cache.getTableName(getClass()), "Id=?", new String[]{String.valueOf(mId)});
    }

    /** Sets the fields whose columns the cursor's current row holds. */
    public final void loadFromCursor(Cursor cursor) {
        Cache.TableInfo info = Cache.getTableInfo(getClass());
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i).toLowerCase(Locale.US);
                if (name.equals("id")) {
                    mId = cursor.isNull(i) ? null : cursor.getLong(i);
                    continue;
                }
                Field f = info.fields.get(name);
                if (f == null) continue;
                Class<?> t = f.getType();
                // This stub has no branch for Model or enum fields, so they keep their old value
                // even though save() writes them (a Model as its id, anything else as a string).
                // ActiveAndroid reads such fields back, loading the Model by its id and the enum
                // by its name.
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) f.set(this, null);
                } else if (t == String.class) {
                    f.set(this, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(this, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(this, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(this, cursor.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    f.set(this, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(this, cursor.getFloat(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(this, cursor.getShort(i));
                } else if (t == byte[].class) {
                    f.set(this, cursor.getBlob(i));
                } else if (t == Date.class) {
                    f.set(this, new Date(cursor.getLong(i)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put(ContentValues v, String col, Object o) {
        if (o == null) v.putNull(col);
        else if (o instanceof String) v.put(col, (String) o);
        else if (o instanceof Integer) v.put(col, (Integer) o);
        else if (o instanceof Long) v.put(col, (Long) o);
        else if (o instanceof Boolean) v.put(col, (Boolean) o ? 1 : 0);
        else if (o instanceof Double) v.put(col, (Double) o);
        else if (o instanceof Float) v.put(col, (Float) o);
        else if (o instanceof Short) v.put(col, (Short) o);
        else if (o instanceof byte[]) v.put(col, (byte[]) o);
        else if (o instanceof Date) v.put(col, ((Date) o).getTime());
        else if (o instanceof Model) v.put(col, ((Model) o).getId());
        else v.put(col, o.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Model && mId != null) {
            Model other = (Model) obj;
            return mId.equals(other.mId)
                    && Cache.getTableName(getClass()).equals(Cache.getTableName(other.getClass()));
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return mId != null ? 31 * getClass().hashCode() + mId.hashCode() : super.hashCode();
    }
}
