package com.pelvonia.hawking.scenes

/**
 * Interface to handle pause and resume events of a [Scene]
 */
interface SceneLifecycle {

    /**
     * Indicates, that scene is about to appear on screen
     */
    fun onSceneResume()

    /**
     * Indicates, that scene is about to disappear from screen
     */
    fun onScenePause()

}
