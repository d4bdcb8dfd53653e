/*
 * Holds an operation's type and properties and builds the matching Operation by reflection,
 * passing itself as the only constructor argument; types outside the expected prefix yield null.
 */
package com.pelvonia.hawking.model

import com.pelvonia.hawking.operations.Operation

class OperationDef(

    val type: String,

    val properties: Map<OperationPropertyKey, Any>,

    private val assetResolver: AssetResolver
) {

    fun createOperation(): Operation? {

        return (if (type.startsWith("com.pelvonia.operation.")) {

            try {

                // Type "com.pelvonia.operation.Print" loads com.pelvonia.hawking.operations.Print;
                // only a missing class is turned into null.
                Class.forName("com.pelvonia.hawking.operations.${type.substringAfterLast(".")}")
                    .getDeclaredConstructor(OperationDef::class.java).newInstance(this) as Operation?

            } catch (e: ClassNotFoundException) {

                null
            }

        } else {

            null
        })
    }
}
