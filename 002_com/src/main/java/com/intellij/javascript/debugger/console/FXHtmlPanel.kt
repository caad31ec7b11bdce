/*
 * Hosts a JavaFX web page as an HtmlPanel, running calls into it as JavaScript through the engine.
 * The page signals readiness by raising an alert whose data is "command:ready". That sets
 * pageLoaded, runs the onInit handler, then posts the requests queued before readiness to the FX
 * thread in their original order. callJS arguments and request batches are serialized to JSON by
 * one shared Gson.
 */
package com.intellij.javascript.debugger.console

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.javafx.JavaFxHtmlPanel
import java.awt.event.KeyListener
import javafx.application.Platform
import javafx.event.EventHandler
import javafx.scene.web.WebEngine
import javafx.scene.web.WebEvent
import netscape.javascript.JSObject

class FXHtmlPanel : JavaFxHtmlPanel(), HtmlPanel {
  /**
   * Holds runWhenPageReady work that arrives before the page is ready; pageInit drains it.
   */
  private val platformRequests = mutableListOf<Runnable>()
  /**
   * Volatile because runWhenPageReady reads it on the caller's thread, while the alert handler
   * writes it.
   */
  @Volatile var pageLoaded = false
  private var initHandler: (() -> Unit)? = null
  private var listener: KeyListener? = null

  override val component: java.awt.Component
    get() = getComponent()

  override fun load(mainUrl: String) {
    runInPlatformWhenAvailable {
      webViewGuaranteed.engine.load(mainUrl)
    }
  }

  override fun executeScript(s: String): Any? {
    try {
      return webViewGuaranteed.engine.executeScript(s)
    }
    catch (e: Exception) {
      // Script failures are logged and reported to the caller as null.
      LOG.error("Error on script execution '$s'\n${e.message}", e)
      return null;
    }
  }

  override fun registerListeners(engine: WebEngine) {
    engine.onAlert = EventHandler<WebEvent<String>> { event ->
      if ("command:ready" == event.data) {
        pageLoaded = true
        LOG.info("WebConsole page loaded")
        pageInit()
      }
    }
  }

  override fun onInit(function: () -> Unit) {
    initHandler = function
  }

  private fun pageInit() {
    initHandler?.invoke()
    platformRequests.forEach {
      Platform.runLater(it)
    }
    platformRequests.clear()
    LOG.info("initialization complete")
  }

  override fun runWhenPageReady(runnable: () -> Unit) {
    // Before readiness the work is queued. Afterwards it runs inline on the FX thread; from any
    // other thread, which must be the dispatch thread, it is posted with runLater.
    if (!pageLoaded) {
      platformRequests.add(Runnable {
        runnable()
      })
    }
    else {
      if(!Platform.isFxApplicationThread()){
        ApplicationManager.getApplication().assertIsDispatchThread()
        Platform.runLater(runnable)
      } else {
        runnable()
      }
    }
  }

  override fun addKeyListener(keyListener: KeyListener) {
    runInPlatformWhenAvailable{
      listener = keyListener
      myPanel?.addKeyListener(keyListener)
    }
  }

  override fun runRequestsBatch(batch: List<Pair<String, Array<out Any?>>>) {
    executeScript("window.processRequests(${gson.toJson(batch)})")
  }

  override fun callJS(method: String, vararg args: Any?): Any? {
    // Arguments are spread from a JSON array: callJS("log", 1, "a") runs
    // WebConsole.instance().log(...[1,"a"]), and no arguments yield log().
    val jsArgs = if(args.isNotEmpty()) "..." + gson.toJson(args) else ""
    return executeScript("WebConsole.instance().$method($jsArgs);")
  }

  override fun setBridge(jsBridge: Any) {
    // Exposes the bridge object to page scripts as window.JSBridge.
    val win = executeScript("window") as JSObject
    win.setMember("JSBridge", jsBridge)
  }

  override fun dispose() {
    super.dispose()
    runInPlatformWhenAvailable{
      myPanel?.scene?.window?.hide()
      myPanel?.removeKeyListener(listener)
      listener = null
    }
    // Queued requests that never ran are dropped on dispose.
    platformRequests.clear()
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(FXHtmlPanel::class.java)
    val gson: Gson = GsonBuilder().create()
  }
}
