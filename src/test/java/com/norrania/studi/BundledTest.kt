/*
 * Robolectric tests of small helper classes kept in the app. They cover extractor choice by index,
 * cue timestamps, forwarding by a SQLite cursor factory, saved checked state through a Parcel,
 * double math, value quoting and labelling, a navigate-up fallback and building a log line.
 */
package com.norrania.studi

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import androidx.customview.view.AbsSavedState
import androidx.media3.common.C
import androidx.media3.common.Label
import androidx.media3.extractor.IndexedExtractorsFactory
import androidx.media3.extractor.mp4.Mp4Extractor
import androidx.media3.extractor.text.CuesTimestampFunction
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.ts.TsExtractor
import androidx.sqlite.db.framework.FrameworkCursorFactory
import app.math.DoubleMathUtils
import app.media.transform.ValueFormatter
import app.util.CameraUtils
import com.google.common.collect.ImmutableList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.button.CheckedSavedState

@RunWith(RobolectricTestRunner::class)
class BundledTest {

    @Test
    fun indexPicksItsExtractor() {
        val factory = IndexedExtractorsFactory()
        // Each index yields a different list: 4 gives one Mp4Extractor, 10 gives one TsExtractor
        // and 0 gives none.
        factory.index = 4
        assertTrue(factory.createExtractors().single() is Mp4Extractor)
        factory.index = 10
        assertTrue(factory.createExtractors().single() is TsExtractor)
        factory.index = 0
        assertEquals(0, factory.createExtractors().size)
    }

    @Test
    fun unsetStartTimeSortsAsZero() {
        val function = CuesTimestampFunction()
        // A start time of C.TIME_UNSET maps to 0, while a set start time such as 7 passes through
        // unchanged.
        assertEquals(0L, function.apply(CuesWithTiming(ImmutableList.of(), C.TIME_UNSET, 10L)))
        assertEquals(7L, function.apply(CuesWithTiming(ImmutableList.of(), 7L, 10L)))
    }

    @Test
    fun cursorFactoryForwardsEachQuery() {
        var table: String? = "unset"
        // The factory records the edit table it receives, then builds an ordinary SQLiteCursor.
        val factory = FrameworkCursorFactory { _, driver, editTable, query ->
            table = editTable
            SQLiteCursor(driver, editTable, query)
        }
        val db = SQLiteDatabase.create(null)
        // SQLite adds the text argument "41" as a number, so the single row holds 42, and "t"
        // reaches the factory as the edit table.
        db.rawQueryWithFactory(factory, "SELECT ? + 1", arrayOf("41"), "t").use { cursor ->
            assertTrue(cursor.moveToFirst())
            assertEquals(42, cursor.getInt(0))
        }
        assertEquals("t", table)
        db.close()
    }

    @Test
    fun checkedStateSurvivesParcel() {
        val state = CheckedSavedState(AbsSavedState.EMPTY_STATE)
        state.checked = true
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        // The read position must go back to 0 before the state is rebuilt from the same parcel.
        parcel.setDataPosition(0)
        assertTrue(CheckedSavedState.CREATOR.createFromParcel(parcel).checked)
        parcel.recycle()
    }

    @Test
    fun log2RoundsUpAndIntegersAreRecognised() {
        // log2 rounds up: 5.0 gives 3, an exact power such as 4.0 gives 2, and Double.MIN_VALUE,
        // which is 2^-1074, gives -1074.
        assertEquals(3, DoubleMathUtils.log2(5.0))
        assertEquals(2, DoubleMathUtils.log2(4.0))
        assertEquals(-1074, DoubleMathUtils.log2(Double.MIN_VALUE))
        assertTrue(DoubleMathUtils.isMathematicalInteger(3.0))
        assertFalse(DoubleMathUtils.isMathematicalInteger(1.5))
    }

    @Test
    fun valueFormatterQuotesNonTokensAndLabelsLanguage() {
        assertEquals("token", ValueFormatter(0).apply("token"))
        // A string with a space or a quote comes back wrapped in quotes with the inner quote
        // escaped, while a plain token is returned as is.
        assertEquals("\"a\\\"b c\"", ValueFormatter(0).apply("a\"b c"))
        // With argument 2 a Label is shown as its language, a colon, then its text.
        assertEquals("en: English", ValueFormatter(2).apply(Label("en", "English")))
    }

    @Test
    fun navigateUpFallbackHandlesNothing() {
        val adapter = NavigateUpListenerAdapter()
        // The fallback handles no navigate-up, and any two instances compare equal.
        assertFalse(adapter.onNavigateUp())
        assertEquals(adapter, NavigateUpListenerAdapter())
    }

    @Test
    fun offerLogLineIsBuiltInOrder() {
        // The three strings are appended in order, then the test appends the number.
        assertEquals("ITEM:p1 Offer Length:2", CameraUtils.builderOfThree("ITEM:", "p1", " Offer Length:").append(2).toString())
    }
}
