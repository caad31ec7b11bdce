package com.intellij.javascript.debugger

import com.intellij.openapi.diagnostic.Logger
import java.text.MessageFormat
import java.util.ResourceBundle

val LOG: Logger = Logger.getInstance("#com.intellij.javascript.debugger")

/** The JavaScript debugger's messages (messages/JSDebuggerBundle.properties). */
object JSDebuggerBundle {
  private const val BUNDLE = "messages.JSDebuggerBundle"
  // Loaded on the first message, not when the object is first used; a missing bundle throws
  // MissingResourceException at that call.
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
