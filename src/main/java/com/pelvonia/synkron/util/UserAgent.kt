/*
 * Builds the User-Agent by appending an app tag to the JVM http.agent property.
 */
package com.pelvonia.synkron.util

object UserAgent {
    val USER_AGENT: String = System.getProperty("http.agent") + " Platio/3.5.12.5202 (5202)"
}
