/*
 * Counts recent past_impressions rows for one placement or ad unit, locking on the shared
 * FileCache so that counts do not overlap.
 */
package mediation.adapters

/** The past impressions, as the SQLite table `past_impressions` keeps them. */
class ImpressionDatabase(private val fileCache: FileCache) {
    fun countForPlacement(placementId: Int, periodSeconds: Long): Int = count("placement_id", placementId, periodSeconds)

    fun countForAdUnit(adUnitId: Int, periodSeconds: Long): Int = count("ad_unit_id", adUnitId, periodSeconds)

    private fun count(column: String, id: Int, periodSeconds: Long): Int = synchronized(fileCache) {
        // Epoch seconds minus the window: with a current time of 1000 and a period of 60, rows
        // stamped 940 or later are counted.
        val since = System.currentTimeMillis() / 1000L - periodSeconds
        fileCache.databaseHelper.readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM past_impressions WHERE $column = ? AND timestamp >= ?",
            arrayOf(id.toString(), since.toString())
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getInt(0) else 0 }
    }
}
