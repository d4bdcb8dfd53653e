/*
 * Holds a collection scene cell's type, bindings and layout, rewrites list cell types to box
 * types, and resolves any type under com.pelvonia.cell. to a view class by reflection.
 */
package com.pelvonia.hawking.model

class CollectionSceneCellDef(
    type: String,
    val bindingDefs: Map<BindingName, BindingDef>,
    val cellLayoutDef: CollectionSceneCellLayoutDef?
) {

    /**
     * Rewrites list cell types to box types, e.g. com.pelvonia.cell.ImageListCollectionSceneCell
     * becomes com.pelvonia.cell.ImageBoxCollectionSceneCell; others stay as given.
     */
    val type = REGEX_TYPE.replace(type, "$PREFIX\$1BoxCollectionSceneCell")

    /* CELL */

    fun cellClass(): Class<*>? {
        // Types without the prefix return null with no lookup.
        if (type.startsWith(PREFIX)) {
            val name = type.substringAfterLast(".")
            // Example: ImageBoxCollectionSceneCell loses its leading capitalized word Image and
            // its suffix, leaving box, so the class is loaded from
            // com.pelvonia.hawking.scenes.collection.box.ImageBoxCollectionSceneCell.
            val namePrefix = name.replace("""^[A-Z][a-z]+(.*)CollectionSceneCell$""".toRegex(), "$1").lowercase()
            val className = "com.pelvonia.hawking.scenes.collection.$namePrefix.$name"
            try {
                // A missing class has its stack trace printed and makes the method return null
                // rather than throw.
                return Class.forName(className)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
        return null
    }

    companion object {
        private const val PREFIX = "com.pelvonia.cell."
        private val REGEX_TYPE = """^com\.pelvonia\.cell\.(.*)ListCollectionSceneCell$""".toRegex()
    }

}
