package com.pelvonia.hawking.fragments

/**
 * id is the zero-based position of the tapped item in BottomSheet.menuItems.
 */
interface OnBottomSheetMenuItemTapListener {

    /* On tap of menu item.*/
    fun onBottomSheetMenuItemTapped(id: Int)
}
