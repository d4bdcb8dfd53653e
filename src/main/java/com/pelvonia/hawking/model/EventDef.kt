package com.pelvonia.hawking.model

/**
 * Event definition.
 *
 * @property name Name of this event.
 */
public open class EventDef(public val name: EventName)
