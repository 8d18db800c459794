/*
 * Pairs each supported image format with its file extension and Bitmap compression format, and
 * finds a format from an extension.
 */
package mediation.adapters

import android.graphics.Bitmap

enum class ImageFormat(
    val extension: String,
    val compressFormat: Bitmap.CompressFormat
) {
    PNG(
        extension = "png",
        compressFormat = Bitmap.CompressFormat.PNG
    ),

    JPEG(
        extension = "jpg",
        compressFormat = Bitmap.CompressFormat.JPEG
    );

    companion object {
        /**
         * Matching is exact and case-sensitive, so "PNG" or "jpeg" returns null.
         */
        fun fromExtension(format: String): ImageFormat? {
            return when (format) {
                PNG.extension -> PNG
                JPEG.extension -> JPEG

                else -> null
            }
        }
    }
}
