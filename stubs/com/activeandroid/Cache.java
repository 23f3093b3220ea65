// Stand-in for ActiveAndroid (not the real library): holds the app's SQLite database and the
// table layout of each Model class (read from @Table/@Column); creates the tables it finds.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.ReflectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Cache {
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<Class<?>, TableInfo>();

    private Cache() {
    }

    /** Table name and column fields of one Model class; the id column is "Id". */
    public static final class TableInfo {
        public final String name;
        /** lower-case column name -> field */
        public final Map<String, Field> fields = new LinkedHashMap<String, Field>();
        public final Map<Field, String> columns = new LinkedHashMap<Field, String>();

        TableInfo(Class<?> type) {
            Table t = type.getAnnotation(Table.class);
            name = t != null ? t.name() : type.getSimpleName();
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    Column col = f.getAnnotation(Column.class);
                    if (col == null || Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    String cn = col.name().length() > 0 ? col.name() : f.getName();
                    fields.put(cn.toLowerCase(Locale.US), f);
                    columns.put(f, cn);
                }
            }
        }
    }

    static synchronized void initialize(Context context) {
        if (sHelper != null) return;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = ReflectionUtils.getMetaData(sContext, "AA_DB_NAME");
        Integer version = ReflectionUtils.getMetaData(sContext, "AA_DB_VERSION");
        sHelper = new SQLiteOpenHelper(sContext, name != null ? name : "Application.db", null,
                version != null && version > 0 ? version : 1) {
            // Both callbacks are empty in this stub, so the tables are made one by one in
            // getTableInfo and a higher AA_DB_VERSION runs nothing. ActiveAndroid instead creates
            // every model table in onCreate and runs its migration scripts on upgrade.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        for (Class<? extends Model> type : findModels(sContext)) {
            getTableInfo(type);
        }
    }

    static synchronized void dispose() {
        if (sHelper != null) sHelper.close();
        sHelper = null;
        sTables.clear();
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (sHelper == null) throw new IllegalStateException("ActiveAndroid.initialize() was not called");
        return sHelper.getWritableDatabase();
    }

    public static SQLiteDatabase openReadableDatabase() {
        return openDatabase();
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).name;
    }

    /** Layout of a Model class; its table is created (and missing columns added) on first use. */
    public static synchronized TableInfo getTableInfo(Class<?> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            createTable(openDatabase(), info);
            sTables.put(type, info);
        }
        return info;
    }

    private static void createTable(SQLiteDatabase db, TableInfo info) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<Field, String> e : info.columns.entrySet()) {
            sql.append(", ").append(e.getValue()).append(' ').append(sqlType(e.getKey().getType()));
        }
        db.execSQL(sql.append(')').toString());
        // two Model classes may share one table: add the columns the table does not have yet
        Set<String> have = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + info.name + ")", null);
        try {
            while (c.moveToNext()) have.add(c.getString(1).toLowerCase(Locale.US));
        } finally {
            c.close();
        }
        // This stub adds missing columns with ALTER TABLE on its own. ActiveAndroid changes no
        // existing table here and leaves new columns to migration scripts.
        for (Map.Entry<Field, String> e : info.columns.entrySet()) {
            if (!have.contains(e.getValue().toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + info.name + " ADD COLUMN " + e.getValue() + " "
                        + sqlType(e.getKey().getType()));
                have.add(e.getValue().toLowerCase(Locale.US));
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t.isEnum()) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return "INTEGER";
    }

    /** Finds the Model classes among the compiled classes beside Model (those naming Model in their bytes). */
    @SuppressWarnings("unchecked")
    private static List<Class<? extends Model>> findModels(Context context) {
        // This stub finds models by searching the class files next to Model for the bytes of
        // Model's name. ActiveAndroid instead scans the classes in the app's dex file.
        List<Class<? extends Model>> out = new ArrayList<Class<? extends Model>>();
        // the models are compiled into the same place as this library
        ClassLoader loader = Model.class.getClassLoader();
        String self = Model.class.getName().replace('.', '/') + ".class";
        URL url = loader.getResource(self);
        if (url == null) return out;
        byte[] marker = "com/activeandroid/Model".getBytes();
        List<String> names = new ArrayList<String>();
        try {
            if ("file".equals(url.getProtocol())) {
                String path = new File(url.toURI()).getPath();
                File root = new File(path.substring(0, path.length() - self.length()));
                walk(root, root.getPath().length() + 1, marker, names);
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                    JarEntry je = en.nextElement();
                    if (je.getName().endsWith(".class") && contains(read(jar.getInputStream(je)), marker)) {
                        names.add(je.getName());
                    }
                }
            }
        } catch (Exception e) {
            return out;
        }
        for (String n : names) {
            String cn = n.substring(0, n.length() - 6).replace('/', '.').replace(File.separatorChar, '.');
            try {
                Class<?> c = Class.forName(cn, false, loader);
                if (Model.class.isAssignableFrom(c) && c != Model.class && !Modifier.isAbstract(c.getModifiers())) {
                    out.add((Class<? extends Model>) c);
                }
            } catch (Throwable ignored) {
                // not loadable here
            }
        }
        return out;
    }

    private static void walk(File dir, int cut, byte[] marker, List<String> names) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, cut, marker, names);
            } else if (f.getName().endsWith(".class") && contains(read(new java.io.FileInputStream(f)), marker)) {
                names.add(f.getPath().substring(cut));
            }
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
            return bo.toByteArray();
        } finally {
            in.close();
        }
    }

    private static boolean contains(byte[] data, byte[] m) {
        outer:
        for (int i = 0; i + m.length <= data.length; i++) {
            for (int j = 0; j < m.length; j++) if (data[i + j] != m[j]) continue outer;
            return true;
        }
        return false;
    }
}
