/*
 * Splits a URL's authority into a credential-free URL and a decoded user/password pair, parsing
 * around the last '@'.
 */
package com.pelvonia.hawking.util

import android.net.Uri
import java.net.URI
import java.net.URL

fun URL.metadataURL(): URL {
  val uri = this.toURI()
  val host = this.authority.substringAfterLast("@").substringBefore(":")
  // Without a port, the text after the last ':' isn't numeric, so port is -1.
  val port = this.authority.substringAfterLast(":").toIntOrNull() ?: -1

  return URI(
    uri.scheme,
    null,
    host,
    port,
    uri.path,
    null,
    null
  ).toURL()
}

fun URL.credentials(): Pair<String, String>? {
  val userInfo = this.authority.substringBeforeLast("@", "")

  if (userInfo.isBlank()) return null

  val parts = userInfo.split(":", limit = 2).map { Uri.decode(it) }

  return if (parts.size == 2) Pair(parts[0], parts[1]) else null
}
