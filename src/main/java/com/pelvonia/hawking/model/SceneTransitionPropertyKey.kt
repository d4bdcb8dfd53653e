/*
 * Names the one property key a scene transition definition's properties map accepts.
 */
package com.pelvonia.hawking.model

@Suppress("EnumEntryName")
enum class SceneTransitionPropertyKey {
    reuseSource,
}
