/*
 * Lays out a collection cell as a GridLayout built from a cell layout definition, with one frame
 * per declared field and a 1x1 filler frame for every slot no field claims. initCell sorts the
 * field definitions row by row, adds frames in that order while an occupancy array tracks claimed
 * slots, and records each frame's position in grids and each field in cellFields. Static columns
 * have a fixed width, and dynamic columns share what width remains. onSizeChanged recomputes that
 * share and rebuilds every frame's layout params from grids, while updateCell pushes data into
 * each field and the optional background image.
 */
package com.pelvonia.hawking.scenes.collection.cellView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.CustomBoxCollectionSceneCellBinding
import com.pelvonia.hawking.model.BindingDef
import com.pelvonia.hawking.model.BindingName
import com.pelvonia.hawking.model.CollectionSceneCellDef
import com.pelvonia.hawking.model.CollectionSceneCellFieldPropertyKey
import com.pelvonia.hawking.model.CollectionSceneCellLayoutDef
import com.pelvonia.hawking.model.property.colorPropertyForKey
import com.pelvonia.hawking.scenes.collection.cellView.custom.CustomCollectionSceneCellField
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.ThumbnailSize

class CustomCollectionSceneCellView : CollectionSceneCellView {
    private val binding = CustomBoxCollectionSceneCellBinding.inflate(LayoutInflater.from(context), this, false)
    private val gridLayout: GridLayout by lazy { binding.glCustomCell }
    /**
     * Every frame added to the grid, with its position and spans, kept so a resize can rebuild
     * layout params without recreating views.
     */
    private val grids: MutableList<Grid> = mutableListOf()

    /**
     * Pairs each field definition with the field object made for it; updateCell walks this list.
     */
    private val cellFields: MutableList<CellField> = mutableListOf()

    private val rowHeight by lazy { context.resources.getDimension(R.dimen.cell_field) }

    private val staticColumnWidth by lazy { context.resources.getDimension(R.dimen.cell_field) }
    /**
     * Width in pixels of one dynamic column, set by recalculateGridSize and never below zero.
     */
    private var dynamicColumnWidth = 0f

    /**
     * Set in initCell; onSizeChanged reads it too, so initCell has to run before the first size
     * change.
     */
    private lateinit var cellLayoutDef: CollectionSceneCellLayoutDef

    private var backgroundImageName: BindingName? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(binding.root)
        innerView = binding.root
    }

    override fun recordStateImage(): ImageView {
        return binding.ivRecordState
    }

    override fun initCell(cellDef: CollectionSceneCellDef, cellWidth: Int) {
        cellLayoutDef = cellDef.cellLayoutDef!!
        recalculateGridSize(cellWidth)

        val backgroundImage = cellLayoutDef.backgroundImage
        // The gradient and background image show only when there is an image and at least one
        // field to draw over it.
        if (backgroundImage != null && cellLayoutDef.cellFieldDefs.isNotEmpty()) {
            binding.gradient.setVisible(true)
            binding.backgroundImageView.setVisible(true)
        } else {
            binding.gradient.setVisible(false)
            binding.backgroundImageView.setVisible(false)
        }
        backgroundImageName = backgroundImage

        val rows: Int = cellLayoutDef.rows
        val cols: Int = cellLayoutDef.columns

        // Marks grid cells that are already occupied (1 = filled)
        val arr: Array<IntArray> = Array(rows) { IntArray(cols) }
        gridLayout.columnCount = cellLayoutDef.columns
        gridLayout.rowCount = cellLayoutDef.rows

        var lastFilledRow = 0

        // Frames use UNDEFINED grid positions, so GridLayout places them in the order they are
        // added; sorting by row then column and filling gaps before each field keeps that order
        // row-major, so each frame lands on its intended slot.
        cellDef.cellLayoutDef.cellFieldDefs.sortedWith(compareBy({ it.rowStart }, { it.columnStart })).forEach {
            val rowStart: Int = it.rowStart
            val colStart: Int = it.columnStart
            val rowEnd: Int = it.rowEnd
            val colEnd: Int = it.columnEnd

            // Rows above this field get fillers for any slot a taller earlier field has not
            // claimed; because the fields are sorted, lastFilledRow ends equal to rowStart.
            while (lastFilledRow < rowStart) {
                for (x in 0 until cols) {
                    if (arr[lastFilledRow][x] == 0) {
                        fillGrid(arr, lastFilledRow, x)
                    }
                }
                lastFilledRow++
            }

            // Fill gaps to the left of the field in its own row, e.g. for a field at column 2,
            // slots 0 and 1 get fillers unless already claimed.
            for (x in 0 until colStart) {
                if (arr[lastFilledRow][x] == 0) {
                    fillGrid(arr, lastFilledRow, x)
                }
            }


            // End indices are exclusive: rowStart 0 with rowEnd 2 gives a row span of 2.
            val frameLayout = fillGrid(arr, rowStart, colStart, rowEnd - rowStart, colEnd - colStart)
            frameLayout.setBackgroundColor(
                it.properties.colorPropertyForKey(
                    CollectionSceneCellFieldPropertyKey.backgroundColor,
                    ContextCompat.getColor(context, android.R.color.transparent)
                )
            )
            // The flag tells the field whether it is drawn over a background image.
            val cellField = it.createCellField(context, backgroundImage != null)
            val view = cellField.getView().apply {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                }

                val margin = cellField.getMargin()
                params.setMargins(margin.left, margin.top, margin.right, margin.bottom)
                layoutParams = params
            }
            frameLayout.addView(view)
            cellFields.add(CellField(fieldDef = it, cellField = cellField))
        }

        // Fill what is left, including slots to the right of the last field and every row below
        // it.
        while (lastFilledRow < rows) {
            for (x in 0 until cols) {
                if (arr[lastFilledRow][x] == 0) {
                    fillGrid(arr, lastFilledRow, x)
                }
            }
            lastFilledRow++
        }
    }

    /**
     * Adds one frame to the grid, records it in grids and marks its slots as 1; the root of the
     * inflated cell_field layout must be a FrameLayout or the cast throws.
     */
    private fun fillGrid(
        arr: Array<IntArray>,
        rowIndex: Int,
        columnIndex: Int,
        rowSpan: Int = 1,
        columnSpan: Int = 1
    ): FrameLayout {
        return createGrid(rowIndex, columnIndex, rowSpan, columnSpan).apply {
            gridLayout.addView(this)
            grids.add(Grid(this, rowIndex, columnIndex, rowSpan, columnSpan))

            for (i in rowIndex until rowIndex + rowSpan) {
                for (j in columnIndex until columnIndex + columnSpan) {
                    arr[i][j] = 1
                }
            }
        } as FrameLayout
    }

    private fun createGrid(rowIndex: Int, columnIndex: Int, rowSpan: Int, columnSpan: Int) =
        LayoutInflater.from(context).inflate(R.layout.cell_field, gridLayout, false).apply {
            layoutParams = createGridLayoutParams(rowIndex, columnIndex, rowSpan, columnSpan)
        }

    private fun createGridLayoutParams(rowIndex: Int, columnIndex: Int, rowSpan: Int, columnSpan: Int): GridLayout.LayoutParams {
        // The width is the sum of the spanned columns, e.g. a static column of 48 px plus a
        // dynamic column of 140 px gives 188 px.
        val columnWidth = (columnIndex until columnIndex + columnSpan).sumOf {
            when {
                cellLayoutDef.isDynamic(it) -> dynamicColumnWidth.toInt()
                else -> staticColumnWidth.toInt()
            }
        }

        return GridLayout.LayoutParams(
            GridLayout.spec(GridLayout.UNDEFINED, rowSpan),
            GridLayout.spec(GridLayout.UNDEFINED, columnSpan)
        ).apply {
            width = columnWidth
            // Height scales with the row span, while the position itself comes from add order.
            height = (rowHeight * rowSpan).toInt()
            setGravity(Gravity.FILL)
        }
    }

    private fun calculateDynamicColumnWidth(viewWidth: Int): Float {
        val staticColumnCount = cellLayoutDef.staticColumns()
        val dynamicColumnCount = cellLayoutDef.dynamicColumns()

        // Example: a cell width of 376 minus two static columns of 48 leaves 280, and split over
        // two dynamic columns that gives 140 each; if the static columns alone are too wide, the
        // negative result becomes 0.
        val result = (cellWidth(viewWidth) - staticColumnWidth * staticColumnCount) / dynamicColumnCount
        return when {
            result >= 0 -> result.toFloat()
            else -> 0f
        }
    }

    private fun recalculateGridSize(viewWidth: Int) {
        dynamicColumnWidth = calculateDynamicColumnWidth(viewWidth)
    }

    private fun cellWidth(viewWidth: Int): Float {
        val cellBasicPadding = context.resources.getDimension(R.dimen.cell_basic_padding)
        val cellBasicMargin = context.resources.getDimension(R.dimen.cell_margin)
        // Removes padding and margin on both sides, e.g. 400 - 2*8 - 2*4 = 376.
        return viewWidth - (2 * cellBasicPadding) - (2 * cellBasicMargin)
    }

    override fun updateCell(bindingDefs: Map<BindingName, BindingDef>) {
        cellFields.forEach {
            // bindingDefs is not read here; each field updates itself by its own definition name
            // through this view.
            it.cellField.update(it.fieldDef.name, this)
        }
        backgroundImageName?.let {
            update(binding.backgroundImageView, it, ThumbnailSize.medium)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only sizes change on resize; the frames and their add order stay, so the arrangement is
        // kept.
        recalculateGridSize(w)
        grids.forEach {
            it.view.layoutParams = createGridLayoutParams(it.rowIndex, it.columnIndex, it.rowSpan, it.columnSpan)
        }
        requestLayout()
    }
}
