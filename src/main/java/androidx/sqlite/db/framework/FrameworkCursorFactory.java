/*
 * Adapts a Kotlin Function4 to the platform SQLiteDatabase.CursorFactory interface. All four
 * arguments of each cursor request go to the function unchanged.
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import kotlin.jvm.functions.Function4;

public final class FrameworkCursorFactory implements SQLiteDatabase.CursorFactory {
    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        // Whatever the function returns, including any exception it throws, reaches the database
        // caller directly.
        return factory.invoke(database, driver, editTable, query);
    }

    public FrameworkCursorFactory(Function4<SQLiteDatabase, SQLiteCursorDriver, String, SQLiteQuery, Cursor> factory) {
        this.factory = factory;
    }

    public final Function4<SQLiteDatabase, SQLiteCursorDriver, String, SQLiteQuery, Cursor> factory;
}
