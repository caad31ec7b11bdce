/*
 * Converts Flow's JSON error report into annotation results, with all parsing done during
 * construction. Init picks the message format from the reported Flow version before any message is
 * read, then passes each error object to parseFlowError. That method joins the top-level messages
 * through addMessage, takes the first blame location as the position, and drops errors blamed on a
 * file other than a given target. It then appends the nested extra messages depth-first through
 * addChildren.
 */
package com.intellij.lang.javascript.flow

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.text.SemVer
import com.intellij.xml.util.XmlUtil
import java.io.File

class FlowJSErrorsParser private constructor(private val targetFilePath: String?, private val baseDirectoryPath: String, json: JsonObject) {
  private val useOldFormat: Boolean
  val results: List<JSAnnotationError?>

  init {
    // Flow versions before 0.66 use the old message format
    this.useOldFormat = (json.get("flowVersion") as? JsonPrimitive)?.let { SemVer.parseFromText(it.asString) }?.isGreaterOrEqualThan(0, 66, 0) == false
    val listOfErrors = ArrayList<JSAnnotationError?>()
    // A missing errors array or a malformed error stops the loop; the exception is logged at debug
    // level and results keeps the errors gathered so far.
    try {
      val errorArray = json.getAsJsonArray("errors")
      for (error in errorArray) {
        if (error.isJsonObject) {
          val annotationResult = parseFlowError(error.asJsonObject)
          if (annotationResult != null) {
            listOfErrors.add(annotationResult)
          }
        }
      }
    }
    catch (e: Exception) {
      FlowJSCliService.LOGGER.debug(e.message, e)
    }
    results = listOfErrors
  }

  private fun parseFlowError(errorObject: JsonObject): JSLanguageServiceAnnotationResult? {
    val errorText = StringBuilder()
    val errorDetails = StringBuilder()

    val errorCategory = errorObject.get("level").asString

    var mainLocation: Location? = null
    val messageArray = errorObject.getAsJsonArray("message")
    var isFirstMessage = true
    for (message in messageArray) {
      if (isFirstMessage) {
        // The prefix goes only into the HTML details, never into the plain text.
        errorDetails.append("Flow: ")
      }
      val messageObject = message.asJsonObject
      // Top-level messages never get the trailing link; with several messages, the descriptions
      // "Cannot call" and "foo" give the text "Cannot call. foo".
      val location = addMessage(errorText, errorDetails, messageObject, false, isFirstMessage, messageArray.size() > 1)
      // Only the first blame message with a readable location sets the position.
      if (messageObject.get("type").asString == "Blame" && mainLocation == null && location != null) {
        mainLocation = location
      }
      isFirstMessage = false
    }
    // Without a target path or a blame location the error is kept, and it then reports a null path
    // and zero for every position.
    if (targetFilePath != null && mainLocation != null
        && !FileUtil.pathsEqual(targetFilePath, mainLocation.filePath)) {
      return null
    }

    errorObject.getAsJsonArray("extra")?.let {
      errorDetails.append("<br/>")
      addChildren(it, errorDetails)
    }
    return JSLanguageServiceAnnotationResult(
      errorText.toString(),
      errorDetails.toString(),
      mainLocation?.filePath,
      errorCategory,
      mainLocation?.line ?: 0,
      mainLocation?.column ?: 0,
      mainLocation?.lineEnd ?: 0,
      mainLocation?.columnEnd ?: 0
    )
  }

  /**
   * Nested extra messages pass a null errorText, so they reach only the details. The old format
   * wraps the escaped description in a navigation link; the new one appends a link with the
   * base-relative path and line, and only when addLink is set.
   */
  private fun addMessage(errorText: StringBuilder?,
                         errorDetails: StringBuilder,
                         messageObject: JsonObject,
                         addLink: Boolean,
                         isFirstMessage: Boolean,
                         severalMessagesInRow: Boolean): Location? {
    val descr = messageObject.get("descr").asString
    val location = parseLocation(messageObject)

    if (!isFirstMessage) {
      errorDetails.append(' ')
      errorText?.append(' ')
    }
    @Suppress("ConstantConditionIf")
    if (useOldFormat && location != null) {
      addLinkOpenTag(errorDetails, location)
    }
    errorDetails.append(XmlUtil.escape(descr))
    errorText?.append(descr)
    if (useOldFormat && location != null) {
      errorDetails.append("</a>")
    }

    if (!useOldFormat && location != null && addLink) {
      errorDetails.append(": ")
      addLinkOpenTag(errorDetails, location)

      errorDetails.append(FileUtil.getRelativePath(baseDirectoryPath, location.filePath, File.separatorChar)).append(":")
        .append(location.line).append("</a>")
    }


    if (isFirstMessage && severalMessagesInRow) {
      errorDetails.append('.')
      errorText?.append('.')
    }
    return location
  }

  private fun addLinkOpenTag(errorDetails: StringBuilder, location: Location) {
    errorDetails.append("<a href='#navigation_logical/").append(location.filePath).append(":").append(location.line).append(":")
      .append(location.column)
      .append("'>")
  }

  /**
   * Depth-first: each object's messages start a new line, then its children come before the next
   * sibling; non-object elements are skipped.
   */
  private fun addChildren(extra: JsonArray, errorDetails: StringBuilder) {
    for (element in extra) {
      if (element is JsonObject) {
        val messageArray = element.getAsJsonArray("message")
        var isFirst = true
        errorDetails.append("<br/>")
        for (message in messageArray) {
          addMessage(null, errorDetails, message.asJsonObject, true, isFirst, messageArray.size() > 1)
          isFirst = false
        }

        element.getAsJsonArray("children")?.let {
          addChildren(it, errorDetails)
        }
      }
    }
  }

  private fun parseLocation(messageObject: JsonObject): Location? {
    try {
      // Any missing key or wrong JSON type throws and yields null, so the message is still added
      // but never blamed or linked.
      messageObject.get("path").asString?.let { filePath ->
        val loc = messageObject.get("loc").asJsonObject
        val start = loc.get("start").asJsonObject
        val end = loc.get("end").asJsonObject
        val line = start.get("line").asInt
        val column = start.get("column").asInt
        val offset = start.get("offset").asInt
        val lineEnd = end.get("line").asInt
        // Only the end column is shifted: an end column of 5 is stored as 6.
        val columnEnd = end.get("column").asInt + 1
        return Location(filePath, line, column, lineEnd, columnEnd, offset)
      }
      return null
    }
    catch (e: RuntimeException) {
      return null
    }
  }

  companion object {
    fun parseFlowErrors(targetFilePath: String?, baseDirectoryPath: String, json: JsonObject): List<JSAnnotationError?> {
      return FlowJSErrorsParser(targetFilePath, baseDirectoryPath, json).results
    }
  }
}
