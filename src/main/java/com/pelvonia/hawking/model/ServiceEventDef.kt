/*
 * Binds an event name, held by the EventDef base, to an OperationDef.
 */
package com.pelvonia.hawking.model

class ServiceEventDef(name: EventName, val operationDef: OperationDef): EventDef(name)
