package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import functions.QueryCursorFunction;

public final class FrameworkCursorFactory implements SQLiteDatabase.CursorFactory {
    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        // Only FrameworkSQLiteDatabase$query$cursorFactory$1 works here; any other
        // QueryCursorFunction throws ClassCastException on every query.
        return (Cursor) ((FrameworkSQLiteDatabase$query$cursorFactory$1) factory).b(database, driver, editTable, query);
    }

    public FrameworkCursorFactory(QueryCursorFunction factory) {
        this.factory = factory;
    }

    public final QueryCursorFunction factory;
}
