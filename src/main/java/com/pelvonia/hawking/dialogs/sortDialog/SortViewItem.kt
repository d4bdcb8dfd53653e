/*
 * One sort column with its orders; the constructor seeds the list and merges append more.
 */
package com.pelvonia.hawking.dialogs.sortDialog

import com.pelvonia.hawking.model.CollectionSceneSortColumnDef
import com.pelvonia.synkron.model.sortAttribute.SortOrder

class SortViewItem(val sortColumnDef: CollectionSceneSortColumnDef, order: SortOrder) {
    val orders = mutableListOf(order)
}
