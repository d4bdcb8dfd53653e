package com.pelvonia.hawking.decorators

/**
 * Target of Decorator.decorate; setters must treat null as a request to revert.
 */
interface DecoratorHasColor {

    /** Note: to restore the default view color, set to `null`. */
    var decoratorColor: Int?
}
