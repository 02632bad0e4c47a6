/*
 * Stand-in for the DataFramework library (com.android.dataframework), which no registry serves:
 * a small working replacement over Android's SQLite, written from this app's calls alone.
 * The tables and their first rows are the app's own (res/xml/database.xml of the package that
 * open() is given); backup() writes the rows in this stand-in's own plain XML format, the same
 * <row> elements as that file, and restore() reads them back.
 */
package com.android.dataframework;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataFramework {

    private static DataFramework instance;

    private SQLiteDatabase db;
    private Context appContext;
    /** Screens open and close the shared instance in pairs; the database closes with the last. */
    private int opened;
    private final List<String> tables = new ArrayList<>();

    public static synchronized DataFramework getInstance() {
        if (instance == null) {
            instance = new DataFramework();
        }
        return instance;
    }

    public synchronized void open(Context context, String packageName) throws Exception {
        Context app = context.getApplicationContext();
        if (db != null && app != appContext) {
            // Another application (a new process) starts from its own database.
            db.close();
            db = null;
            opened = 0;
        }
        opened++;
        if (db != null) {
            return;
        }
        appContext = app;
        tables.clear();
        // One pass over the schema: a new database (version 0) gets its tables and first rows
        // in one transaction; an existing one only lists its tables.
        XmlResourceParser schema = context.getResources().getXml(
                context.getResources().getIdentifier("database", "xml", packageName));
        boolean create = false;
        int version = 1;
        try {
            StringBuilder sql = null;
            for (int ev = schema.next(); ev != XmlPullParser.END_DOCUMENT; ev = schema.next()) {
                if (ev == XmlPullParser.START_TAG && schema.getName().equals("database")) {
                    db = app.openOrCreateDatabase(schema.getAttributeValue(null, "name"),
                            Context.MODE_PRIVATE, null);
                    version = Integer.parseInt(schema.getAttributeValue(null, "version"));
                    create = db.getVersion() == 0;
                    if (create) {
                        db.beginTransaction();
                    }
                } else if (ev == XmlPullParser.START_TAG && schema.getName().equals("table")) {
                    tables.add(schema.getAttributeValue(null, "name"));
                    sql = new StringBuilder("CREATE TABLE " + schema.getAttributeValue(null, "name")
                            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                } else if (ev == XmlPullParser.START_TAG && schema.getName().equals("field")) {
                    String type = schema.getAttributeValue(null, "type");
                    // Text is stored as "" rather than NULL, numbers as 0.
                    sql.append(", ").append(schema.getAttributeValue(null, "name")).append(" ")
                            .append(type.equals("integer") ? "INTEGER DEFAULT 0" : "TEXT DEFAULT ''");
                } else if (ev == XmlPullParser.END_TAG && schema.getName().equals("table") && create) {
                    db.execSQL(sql.append(")").toString());
                } else if (ev == XmlPullParser.START_TAG && schema.getName().equals("row") && create) {
                    insertRow(schema);
                } else if (ev == XmlPullParser.END_TAG && schema.getName().equals("database") && create) {
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                }
            }
        } finally {
            if (create) {
                db.endTransaction();
            }
            schema.close();
        }
    }

    public synchronized void close() {
        if (opened > 0 && --opened == 0 && db != null) {
            db.close();
            db = null;
        }
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    public Cursor getCursor(String table) {
        return getCursor(table, null, null);
    }

    public Cursor getCursor(String table, String where, String order) {
        return db.query(table, null, empty(where) ? null : where, null, null, null,
                empty(order) ? null : order);
    }

    public List<Entity> getEntityList(String table) {
        List<Entity> list = new ArrayList<>();
        Cursor c = getCursor(table);
        while (c.moveToNext()) {
            list.add(new Entity(table, c));
        }
        c.close();
        return list;
    }

    /** Writes every row of every table to file, one <row> element each. */
    public void backup(File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "backup");
            for (String table : tables) {
                Cursor c = getCursor(table);
                while (c.moveToNext()) {
                    xml.startTag(null, "row");
                    xml.attribute(null, "table", table);
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        if (!c.isNull(i)) {
                            xml.attribute(null, c.getColumnName(i), c.getString(i));
                        }
                    }
                    xml.endTag(null, "row");
                }
                c.close();
            }
            xml.endTag(null, "backup");
            xml.endDocument();
        } finally {
            out.close();
        }
    }

    /** Inserts the rows of a file written by backup(). */
    public void restore(String path) throws Exception {
        InputStream in = new FileInputStream(path);
        db.beginTransaction();
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(in, "UTF-8");
            insertRows(xml);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            in.close();
        }
    }

    /** Empties the tables that backup() writes. */
    public void emptyTablesBackup() {
        for (String table : tables) {
            db.delete(table, null, null);
        }
    }

    /** Today as dd/MM/yyyy, the format the date pickers write. */
    public static String getHoy() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    private void insertRows(XmlPullParser xml) throws Exception {
        for (int ev = xml.next(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
            if (ev == XmlPullParser.START_TAG && xml.getName().equals("row")) {
                insertRow(xml);
            }
        }
    }

    /** Inserts the <row> element the parser stands on: its attributes are the table and values. */
    private void insertRow(XmlPullParser xml) {
        ContentValues row = new ContentValues();
        String table = null;
        for (int i = 0; i < xml.getAttributeCount(); i++) {
            if (xml.getAttributeName(i).equals("table")) {
                table = xml.getAttributeValue(i);
            } else {
                row.put(xml.getAttributeName(i), xml.getAttributeValue(i));
            }
        }
        if (db.insert(table, null, row) == -1) {
            throw new IllegalStateException("Row not stored in " + table);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.equals("");
    }
}
