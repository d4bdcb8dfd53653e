package com.pelvonia.hawking.model

/**
 * Binds an event name, passed on to EventDef, to the action it triggers.
 */
class SceneEventDef(val actionDef: SceneActionDef, name: EventName) : EventDef(name)
