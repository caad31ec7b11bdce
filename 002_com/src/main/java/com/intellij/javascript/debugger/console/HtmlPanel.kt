/*
 * Defines the embedded HTML page the console drives: loading, running script or named page
 * methods, deferring work until the page is ready, batching requests, and attaching a bridge
 * object and key listener. It is disposable.
 */
package com.intellij.javascript.debugger.console

import com.intellij.openapi.Disposable
import java.awt.Color
import java.awt.Component
import java.awt.event.KeyListener

interface HtmlPanel : Disposable {
  val component: Component
  fun load(mainUrl: String)
  fun executeScript(s: String): Any?
  fun runWhenPageReady(runnable: () -> Unit)
  fun callJS(method: String, vararg args: Any?): Any?
  fun runRequestsBatch(batch: List<Pair<String, Array<out Any?>>>)
  fun addKeyListener(keyListener: KeyListener)
  fun onInit(function: () -> Unit)
  fun setBridge(jsBridge: Any)
  fun setBackground(background: Color)
}
