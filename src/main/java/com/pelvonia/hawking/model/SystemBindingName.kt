/*
 * Fixed set of binding names; each entry's name() is exactly as written here, so renaming an entry
 * changes its string form.
 */
package com.pelvonia.hawking.model

enum class SystemBindingName {
    anotherValue,
    barcode,
    color,
    description,
    image,
    location,
    query,
    subTitle,
    time,
    title,
    transverse,
    user,
    value,
    value1,
    value2,
    value3,
    value4,
    value5,
    video,
    select
}
