/*
 * Opens the SDK's SQLite database lazily, on the first use of databaseHelper, and creates the
 * past_impressions table when the database file is new.
 */
package mediation.adapters

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** A cache of files on the device, and the SDK's database of past impressions. */
class FileCache(val context: Context?) {
    /**
     * Kotlin's default lazy is synchronized, so every caller gets the same single helper.
     */
    val databaseHelper: SQLiteOpenHelper by lazy {
        object : SQLiteOpenHelper(context, "fairbid.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE past_impressions (id INTEGER PRIMARY KEY AUTOINCREMENT, placement_id INTEGER, " +
                        "ad_unit_id INTEGER, network_id INTEGER, timestamp INTEGER)"
                )
            }

            /**
             * The version is fixed at 1, so this runs only if an existing file carries a lower
             * version; it changes nothing.
             */
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }
}
