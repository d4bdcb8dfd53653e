/*
 * Target image sizes in pixels, where original carries null instead of a size.
 */
package com.pelvonia.hawking.model.property

import android.util.Size

enum class ResolutionProperty(val size: Size?) {
    low(Size(500, 500)),
    medium(Size(1500, 1500)),
    high(Size(2500, 2500)),
    original(null)
}
