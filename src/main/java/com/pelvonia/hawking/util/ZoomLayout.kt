package com.pelvonia.hawking.util

/**
 * The pinch-zoom container of the image viewer and the ink editors is the zoomlayout library's.
 */
typealias ZoomLayout = com.otaliastudios.zoom.ZoomLayout
