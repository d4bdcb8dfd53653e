/*
 * Callbacks from a Client for messages that no request claims and for errors that arrive while no
 * request is pending.
 */
package com.pelvonia.synkron.client

import com.pelvonia.synkron.client.response.RecordsResponse

interface ClientDelegate {
    fun didReceiveServerPushedRecordsResponse(client: Client, response: RecordsResponse)
    fun didFailWithError(client: Client, throwable: Throwable)
}
