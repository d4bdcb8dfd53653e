/*
 * Builds map markers whose icons are image thumbnails. Each marker is first placed with a scaled
 * default image. postCellMarkerRender then picks an image retriever from the thumbnail value, and
 * the retriever's callback swaps in the real icon, rendered on a background dispatcher.
 * getImageMarkerIcon is the shared rendering path for both icons: it crops the source to a square
 * cell, rounds it or makes it a circle, optionally adds a colored stroke, and rasterizes the
 * result. The lambda returned by postCellMarkerRender disposes the retriever it started.
 */
package com.pelvonia.hawking.scenes.collection.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.media.ThumbnailUtils
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.SceneDef
import com.pelvonia.hawking.util.SizeClass
import com.pelvonia.hawking.util.retriever.ImageRetriever
import com.pelvonia.hawking.util.retriever.ThumbnailRetriever
import com.pelvonia.hawking.util.retriever.UserAvatarRetriever
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.LocationValue
import com.pelvonia.synkron.model.value.UserValue
import com.pelvonia.synkron.model.value.Value
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageMapCollectionSceneCell(
    context: Context,
    collectionContext: SceneCollectionContext,
    sceneDef: SceneDef,
    bindingDefs: Map<BindingName, BindingDef>
) : MapCollectionSceneCell(context, collectionContext, sceneDef, bindingDefs) {

    /**
     * Icons are square bitmaps of cellSize, so the marker height equals the cell size.
     */
    override val markerHeight: Int by lazy { cellSize }

    /**
     * The resource dimension is multiplied by SizeClass.scale and then used as both the width and
     * the height of every icon.
     */
    internal val cellSize by lazy {
        (context.resources.getDimensionPixelSize(R.dimen.image_marker_cell_size) * SizeClass.scale)
    }

    private val cellCornerRadius by lazy {
        context.resources.getDimension(R.dimen.image_marker_cell_corner_radius)
    }

    private val cellStrokeCornerRadius by lazy {
        context.resources.getDimension(R.dimen.image_marker_cell_stroke_corner_radius)
    }


    private val cellStrokeWidth by lazy {
        context.resources.getDimensionPixelSize(R.dimen.image_marker_cell_stroke_width)
    }

    /**
     * No color-based icon is produced here, because icons come from the placeholder and thumbnail
     * rendering below.
     */
    override fun getMarkerIcon(color: Int?): BitmapDescriptor? = null

    /**
     * thumbnailValue and color are ignored at this stage, so the placeholder never has a stroke.
     * The colored icon arrives later through postCellMarkerRender.
     */
    override fun buildCellMarkerOptions(locationValue: LocationValue, thumbnailValue: Value?, color: Int?): MarkerOptions =
        baseMarkerOptions
            .position(LatLng(locationValue.latitude.toDouble(), locationValue.longitude.toDouble()))
            .icon(placeholderMarkerIcon())

    override fun postCellMarkerRender(
        marker: Marker,
        locationValue: LocationValue,
        thumbnailValue: Value?,
        color: Int?,
        scope: CoroutineScope,
        isMarkerAvailableCallback: (Marker) -> Boolean
    ): () -> Unit {
        // The first availability check skips rendering for markers that were already removed. The
        // second check covers removal while the bitmap was being built.
        fun updateMarkerIcon(bitmap: Bitmap, cropCircle: Boolean) {
            if (isMarkerAvailableCallback(marker)) {
                scope.launch {
                    // Rendering runs on Dispatchers.Default to keep bitmap work off the scope's
                    // dispatcher. setIcon then runs back in the scope's own context.
                    val markerIcon = withContext(Dispatchers.Default) {
                        getImageMarkerIcon(sourceBitmap = bitmap, color = color, isCircularIcon = cropCircle)
                    }
                    // check again to make sure marker is still available
                    if (isMarkerAvailableCallback(marker)) {
                        marker.setIcon(markerIcon)
                    }
                }
            }
        }

        // Attachments get a small thumbnail shown as a rounded square, and users get an avatar
        // cropped to a circle. Any other value, including null, gets no retriever, so the
        // placeholder stays.
        val imageRetriever: ImageRetriever? = when (thumbnailValue) {
            is AttachmentValue -> ThumbnailRetriever(
                collectionContext,
                attachmentId = thumbnailValue.id,
                thumbnailSize = ThumbnailSize.small,
                callback = { updateMarkerIcon(bitmap = it, cropCircle = false) }
            )
            is UserValue -> UserAvatarRetriever(
                context = context,
                users = collectionContext.users,
                userId = thumbnailValue.id,
                callback = { updateMarkerIcon(bitmap = it, cropCircle = true) }
            )
            else -> null
        }

        // When no retriever was created, this lambda does nothing.
        return { imageRetriever?.dispose() }
    }

    private fun placeholderMarkerIcon(): BitmapDescriptor {
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.image_field_default)
        // The default drawable is scaled to a cellSize square. It is passed with a null color, so
        // it gets no stroke layer.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, cellSize, cellSize, true)
        return getImageMarkerIcon(sourceBitmap = scaledBitmap, color = null)
    }

    internal fun getImageMarkerIcon(sourceBitmap: Bitmap, color: Int?, isCircularIcon: Boolean = false): BitmapDescriptor {
        // For circular icons, both the image and the stroke use half the cell size as the radius;
        // for example, a cellSize of 96 gives 48, which turns the square into a circle.
        fun getCornerRadius(radius: Float): Float {
            return if (isCircularIcon) {
                cellSize.toFloat() / 2
            } else {
                radius
            }
        }

        // extractThumbnail center-crops the source to a cellSize square, so non-square images are
        // cropped rather than stretched.
        val cellBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, cellSize, cellSize)
        val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, cellBitmap)
        roundedBitmapDrawable.cornerRadius = getCornerRadius(cellCornerRadius)

        val strokeDrawable = if (color != null) {
            GradientDrawable().apply {
                setStroke(cellStrokeWidth, color)
                cornerRadius = getCornerRadius(cellStrokeCornerRadius)
            }
        } else {
            null
        }

        // listOfNotNull drops the stroke when color is null. Otherwise the stroke is drawn on top
        // of the image.
        val layerDrawable = LayerDrawable(listOfNotNull(roundedBitmapDrawable, strokeDrawable).toTypedArray())
        val drawableBitmap = Bitmap.createBitmap(
            layerDrawable.intrinsicWidth,
            layerDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(drawableBitmap)
        // The bounds match the bitmap created from the same intrinsic size, so the layers fill the
        // whole bitmap.
        layerDrawable.setBounds(0, 0, layerDrawable.intrinsicWidth, layerDrawable.intrinsicHeight)
        layerDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(drawableBitmap)

    }
}
