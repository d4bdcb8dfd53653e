/*
 * Callbacks a subquery uses to request a search or report becoming active.
 */
package com.pelvonia.hawking.queries

interface SubQueryDelegate {

    fun subQueryWantsToSearch(subQuery: SubQuery)

    fun subQueryDidBecomeActive(subQuery: SubQuery)

}
