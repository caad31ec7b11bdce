/*
 * Holds the settings of one Jupyter server connection and builds them from a full server address,
 * separating its token query parameter from the base URL.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import java.net.URL
import kotlin.text.Charsets
import org.apache.http.client.utils.URLEncodedUtils

data class JupyterConnectionParameters(
  var urlString: String = "undefined",
  var readOnly: Boolean = false,
  var discovered: Boolean = false,
  var managed: Boolean = false,
  var token: String = "undefined",
  var serverPath: String? = null,
  var executablePath: String? = null
) {
  val url: URL
    get() = URL(urlString)

  companion object {
    fun fromUrlString(text: String, readOnly: Boolean, discovered: Boolean, managed: Boolean): JupyterConnectionParameters {
      val fullURL = URL(text)
      // Takes the value of the first "token" query parameter, or an empty string when there is no
      // query or no such parameter.
      val token = fullURL.query?.let { URLEncodedUtils.parse(it, Charsets.UTF_8) }?.firstOrNull { it.name == "token" }?.value ?: ""
      val url = URL(fullURL.protocol, fullURL.host, fullURL.port, "")
      URL(url.toExternalForm())
      return JupyterConnectionParameters(url.toExternalForm(), readOnly, discovered, managed, token)
    }
  }
}
