/*
 * Keeps a map from stylesheet id to WipStyleSheet in step with CSS and page events from a WIP
 * debugger VM. The enable method sends the DOM and CSS enable commands and registers one handler
 * for five event types. Added sheets with a source URL are parsed, stored and given their source
 * map. Removed sheets are dropped by id, and a detached or navigated frame drops every sheet
 * carrying that frame id. Change events arrive but do nothing, and when the VM is not a WipVm,
 * enable does nothing.
 */
package org.jetbrains.wip.org.jetbrains.wip

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.sourcemap.canonicalizeUrl
import com.intellij.javascript.debugger.sourcemap.findSourceMap
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.wip.WipStyleSheet
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.css.StyleSheetAddedEventData
import org.jetbrains.wip.protocol.css.StyleSheetChangedEventData
import org.jetbrains.wip.protocol.css.StyleSheetRemovedEventData
import org.jetbrains.wip.protocol.page.FrameDetachedEventData
import org.jetbrains.wip.protocol.page.FrameNavigatedEventData
import org.jetbrains.jsonProtocol.Request

class WipCssManager(private val process: JavaScriptDebugProcess<*>) {
  /**
   * Filled only by the event handler registered in enable, and emptied by clear.
   */
  val idToStyleSheet: MutableMap<String, WipStyleSheet> = HashMap()

  fun enable() {
    val vm = process.vm as? WipVm
    if (vm != null) {
      vm.commandProcessor.send(org.jetbrains.wip.protocol.dom.Enable() as Request<*>)
      vm.commandProcessor.send(org.jetbrains.wip.protocol.css.Enable() as Request<*>)
      vm.commandProcessor.eventMap.addMulti(StyleSheetAddedEventData.TYPE, StyleSheetRemovedEventData.TYPE, FrameDetachedEventData.TYPE, FrameNavigatedEventData.TYPE, StyleSheetChangedEventData.TYPE) { event ->
        if (event is StyleSheetAddedEventData) {
          val styleSheetInfo = event.header()
          // Sheets without a source URL are only logged, never stored, so later events for their
          // id find nothing.
          if (StringUtil.isEmpty(styleSheetInfo.sourceURL())) {
            LOG.warn("CSS " + styleSheetInfo.styleSheetId() + " has empty source URL, sourcemap URL " + styleSheetInfo.sourceMapURL)
          }
          else {
            val parsed: Url? = Urls.parseEncoded(styleSheetInfo.sourceURL())
            // An unparseable URL skips the sheet silently.
            if (parsed != null) {
              val styleSheet = WipStyleSheet(parsed, styleSheetInfo)
              idToStyleSheet[styleSheetInfo.styleSheetId()] = styleSheet
              setCssSourceMap(styleSheet)
            }
          }
        }
        else if (event is StyleSheetRemovedEventData) {
          val styleSheetId = event.styleSheetId()
          idToStyleSheet.remove(styleSheetId)
        }
        else if (event !is StyleSheetChangedEventData) {
          // Only detached and navigated events reach here; registering another event type without
          // its own branch makes this cast fail.
          val frameId: String? = (if (event is FrameDetachedEventData) event.frameId() else (event as FrameNavigatedEventData).frame().id())
          // Removal goes through the iterator so the map is not modified while it is being
          // iterated.
          val iterator = idToStyleSheet.entries.iterator()
          while (iterator.hasNext()) {
            val entry = iterator.next()
            val stylesheet = entry.value
            if (stylesheet.descriptor.frameId() == frameId) {
              iterator.remove()
            }
          }
        }
      }
    }
  }

  fun clear() {
    idToStyleSheet.clear()
  }

  private fun setCssSourceMap(sheet: WipStyleSheet) {
    val sourceMapURL = sheet.descriptor.sourceMapURL
    if (sourceMapURL != null) {
      val parsedUrl = canonicalizeUrl(sourceMapURL, sheet.url)
      // When no map is found, the sheet keeps no source map.
      val map = findSourceMap(parsedUrl, process)
      if (map != null) {
        sheet.sourceMap = map
        val length = map.sources.size
        var i = 0
        // Looks up each source by index, passing that source's content from the resolver; the
        // results are not kept.
        while (i < length) {
          process.finder.findFile(
            map.getSources().get(i),
            process.getSession().getProject(),
            false,
            map.getSourceResolver().getSourceContent(i))
          i++
        }
      }
    }
  }

  companion object {
    val LOG = Logger.getInstance(WipCssManager::class.java)
  }
}
