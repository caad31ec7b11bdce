/*
 * Directory entry of the scripts tree that queues added scripts and turns them into child entries
 * only when its children are requested. addChild and removeChild work on the queue under its lock.
 * computeAndGetChildren drains the queue and places each script under this directory or under a
 * per-library group directory.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.util.Url
import com.intellij.util.Urls
import gnu.trove.THashMap
import gnu.trove.TObjectObjectProcedure
import org.jetbrains.debugger.Script
import javax.swing.Icon

class LazyDirectoryInfo(name: String, url: Url, icon: Icon, val debugProcess: JavaScriptDebugProcess<*>, private val weight: Int) : DirectoryInfo(name, url, icon) {
  private val pendingScripts = THashMap<Url, Script>()

  override fun hasChildren(): Boolean {
    // Queued scripts count as children before any entry has been built for them.
    return super.hasChildren() || synchronized(pendingScripts) { !pendingScripts.isEmpty() }
  }

  // children are resolved lazily, so no single child is reported
  override fun getSingleChild() = null

  /**
   * A later script for the same URL replaces the queued one, and no child entry is built yet.
   */
  override fun addChild(script: Script, url: Url) {
    synchronized(pendingScripts) {
      pendingScripts.put(url, script)
    }
  }

  override fun removeChild(url: Url) {
    synchronized(pendingScripts) {
      // A script that is still queued is simply dropped; only built children are passed to the
      // parent class for removal.
      if (pendingScripts.remove(url) != null) {
        return
      }
    }

    super.removeChild(url)
  }

  override fun computeAndGetChildren(): THashMap<String, FileInfo> {
    synchronized(pendingScripts) {
      if (pendingScripts.isEmpty()) {
        return childNameToInfo
      }

      val session = debugProcess.session
      val jsLibraryManager = JSLibraryManager.getInstance(session.project)
      pendingScripts.forEachEntry(object : TObjectObjectProcedure<Url, Script> {
        override fun execute(url: Url, script: Script): Boolean {
          // URLs with the vm scheme get no file lookup, so they are never grouped under a library.
          val file = if (url.scheme == "vm") null else debugProcess.findFile(url)
          var parent: DirectoryInfo = this@LazyDirectoryInfo
          if (file != null) {
            val library = jsLibraryManager.findLibrary(file)
            if (library != null) {
              val libraryName = library.name
              // Scripts from one library share a group directory named after it. If that name
              // holds no DirectoryInfo, a new group with a specialNode URI is created and stored.
              parent = (childNameToInfo.get(libraryName) as? DirectoryInfo) ?: run {
                val url = Urls.newUri("specialNode", libraryName)
                val icon = AllIcons.Nodes.PpLibFolder
                val parent = DirectoryInfo(libraryName, url, icon)
                childNameToInfo.put(libraryName, parent)
                parent
              }
            }
          }

          addEntry(script, url, parent, file)
          return true
        }
      })

      // Clearing inside the lock means each queued script is added only once, and hasChildren then
      // depends only on the built children.
      pendingScripts.clear()
    }

    return childNameToInfo
  }

  override fun getWeight() = weight
}
