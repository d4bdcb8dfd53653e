/*
 * Marker type shared by the date and time picker listeners that can be cleared.
 */
package com.pelvonia.hawking.util.dialog

interface DateTimeSetListener
