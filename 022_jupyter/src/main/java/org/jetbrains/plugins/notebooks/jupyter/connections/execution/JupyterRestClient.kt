/*
 * Wraps the Jupyter server REST API for sessions, kernels and kernel specs, using Apache
 * HttpClient's fluent API and Gson for JSON. Every public call sets a path on the one shared URI
 * builder, builds a request and passes it to executeAndCheck. That method adds the token header,
 * turns a 403 into a forbidden exception and any other unexpected status into a general one, and
 * returns the body text. The private get, post and delete helpers then parse that text into
 * JsonObject values.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.openapi.diagnostic.Logger
import java.io.Reader
import java.lang.invoke.MethodHandles
import org.apache.http.HttpStatus
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.fluent.Executor
import org.apache.http.client.fluent.Request
import org.apache.http.client.utils.URIBuilder
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.MIME
import org.apache.http.impl.client.HttpClients
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

private const val API = "/api"
private const val CONTENTS = "$API/contents"
private const val KERNELS = "$API/kernels"
private const val KERNELSPECS = "$API/kernelspecs"
private const val SESSIONS = "$API/sessions"
private const val CLUSTERS = "$API/clusters"

class JupyterRestClient(private val connectionParameters: JupyterConnectionParameters) {
  companion object {
    private val gson = Gson()
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
  private val executor = Executor.newInstance(HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("standard").build()).build())
  /**
   * Every request reuses this mutable builder. Each helper overwrites its path before calling
   * build, so host and port come from the connection URL while the path is set fresh on each call.
   */
  private val baseUri = URIBuilder(connectionParameters.url.toURI())

  /**
   * Applied to every request inside executeAndCheck, using the "token" scheme with the token from
   * the connection parameters.
   */
  private fun addAuthHeader(request: Request) = request.addHeader("Authorization", "token ${connectionParameters.token}")

  /**
   * Probes the kernelspecs endpoint. It returns true only for a 200 reply, and any exception,
   * whether forbidden or a network failure, gives false.
   */
  fun ping(): Boolean {
    return try {
      with(baseUri) {
        path = KERNELSPECS
      }
      val request = Request.Get(baseUri.build())
      executeAndCheck(request, HttpStatus.SC_OK)
      return true
    }
    catch (e: Exception) {
      false
    }
  }

  fun getSessions() = get(SESSIONS)

  fun getSession(id: String) = get(SESSIONS, id)

  fun postSession(kernelName: String, notebookPath: String): JsonObject {
    val body = JsonObject().apply {
      addProperty("path", notebookPath)
      addProperty("type", "notebook")
      add("kernel", JsonObject().apply {
        addProperty("name", kernelName)
      })
    }.let { gson.toJson(it) }

    // post returns null for an empty reply body, so the non-null assertion throws if a 201 reply
    // carries no JSON.
    return post(SESSIONS, body)!!
  }

  fun deleteSession(id: String) {
    delete(SESSIONS, id)
  }

  /**
   * An empty id requests "/api/kernelspecs/" with a trailing slash. The result takes the values of
   * the returned "kernelspecs" object and keeps only those that are JSON objects, dropping the map
   * keys.
   */
  fun getKernelSpecs() =
    (get(KERNELSPECS, "")["kernelspecs"] as JsonObject).entrySet().asSequence().map { it.value }.filterIsInstance<JsonObject>().toList()

  fun getKernelSpec(name: String) = get(KERNELSPECS, name)

  fun getKernels() = get(KERNELS)

  fun getKernel(id: String) = get(KERNELS, id)

  fun postKernel(name: String): JsonObject {
    val body = JsonObject().apply {
      addProperty("name", name)
    }
    return post(KERNELS, gson.toJson(body))!!
  }

  fun deleteKernel(id: String) {
    delete(KERNELS, id)
  }

  fun interruptKernel(id: String) {
    // A 204 reply has no body, so post returns null here and the result is discarded.
    post("$KERNELS/$id/interrupt", "", HttpStatus.SC_NO_CONTENT)
  }

  // GET {endpoint} []
  private fun get(endpoint: String): List<JsonObject> {
    baseUri.path = endpoint
    val request = Request.Get(baseUri.build())
    val response = executeAndCheck(request, HttpStatus.SC_OK)
    // Array elements that aren't objects are dropped, and an empty array gives an empty list.
    return gson.fromJson(response, JsonArray::class.java).filterIsInstance<JsonObject>() // [{}, {}, {}], could be []
  }

  // GET {endpoint}/{id} {}
  private fun get(endpoint: String, id: String): JsonObject {
    baseUri.path = "$endpoint/$id"
    val request = Request.Get(baseUri.build())
    val response = executeAndCheck(request, HttpStatus.SC_OK)
    return gson.fromJson(response, JsonObject::class.java) // {}
  }

  // POST {endpoint} {}
  private fun post(endpoint: String, body: String, expectedStatus: Int = HttpStatus.SC_CREATED): JsonObject? {
    baseUri.path = endpoint
    val request = Request
      .Post(baseUri.build())
      .bodyString(body, ContentType.APPLICATION_JSON)
    val response = executeAndCheck(request, expectedStatus)
    return if (response.isEmpty()) null else gson.fromJson(response, JsonObject::class.java)
  }

  // DELETE {endpoint}/{id} {}
  private fun delete(endpoint: String, id: String) {
    baseUri.path = "$endpoint/$id"
    val request = Request.Delete(baseUri.build())
    executeAndCheck(request, HttpStatus.SC_NO_CONTENT)
  }

  private fun executeAndCheck(request: Request, status: Int): String {
    val response = executor.execute(addAuthHeader(request)).returnResponse()
    // Forbidden is checked before the expected status, so a 403 always raises the dedicated
    // subclass.
    if (response.statusLine.statusCode == HttpStatus.SC_FORBIDDEN) {
      throw JupyterRestClientForbiddenException()
    }
    else if (response.statusLine.statusCode != status) {
      // The error body is read only for the log. The thrown message reports just the two status
      // codes and the request.
      LOG.warn("Rest Client: HTTP response status ${response.statusLine.statusCode} differs from the expected one $status, "
               + "message: ${response.entity.content.reader().readText()}")

      throw JupyterRestClientException(
        "Error with connection to Jupyter: server responded with ${response.statusLine.statusCode} on $request. $status was expected.")
    }
    // On success the body is decoded as UTF-8 and the stream is closed by use. A missing entity
    // yields "", which post maps to null.
    return if (response.entity != null) response.entity.content.bufferedReader(MIME.UTF8_CHARSET).use(Reader::readText) else ""
  }
}
