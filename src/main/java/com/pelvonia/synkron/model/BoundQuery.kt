/*
 * Declares an empty marker interface, so implementers need no members.
 */
package com.pelvonia.synkron.model

interface BoundQuery
