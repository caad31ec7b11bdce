/*
 * Tells the directory index which webpack output folders to exclude from the project. If the
 * config has an output path, the directory part of the output filename is appended to it.
 * Otherwise, each webpack package in the content roots at version 4 or newer adds a "dist"
 * directory found two levels above its package folder. No per-module roots are excluded.
 */
package com.intellij.lang.javascript.buildTools.webpack

import com.intellij.javascript.nodejs.CompletionModuleInfo
import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.roots.ModuleRootModel
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.util.text.SemVer

class WebPackExcludePolicy(val manager: WebPackConfigManager) : DirectoryIndexExcludePolicy {

  /**
   * Packages with no readable version, or with a version below 4.0.0, add no exclusion.
   */
  val four = SemVer("4", 4, 0, 0)

  override fun getExcludeUrlsForProject(): Array<String> {
    val config = manager.config()
    val path = config.output.path
    val filename = config.output.filename
    if (path == null) {
      val webpacks = ArrayList<CompletionModuleInfo>()
      NodeModuleSearchUtil.findModulesByNameInContentRoots(webpacks, "webpack", manager.project, false, null)
      return webpacks.mapNotNull {
        val webpack = NodePackage(it.absolutePath!!)
        if (webpack.version == null || four > webpack.version) null
        else {
          // If virtualFile is the package folder /p/node_modules/webpack, this yields the URL of
          // /p/dist, but only when that directory exists.
          it.virtualFile?.parent?.parent?.findChild("dist")?.url
        }
      }.toTypedArray()
    }

    // Example: "js/[name].js" gives "js", "bundle.js" gives "", and "/x.js" also gives "" because
    // the slash is at position 0.
    val filepath = filename?.lastIndexOf('/')?.let { pos -> if (pos > 0) filename.subSequence(0, pos) else "" } ?: ""
    // templated output directories such as "[hash]" are not excluded
    if (filepath.contains("[")) return emptyArray()
    // With an empty filepath this is the output path followed by a trailing slash.
    val p = "$path/${filepath}"
    return arrayOf(VfsUtil.pathToUrl(p))
  }

  override fun getExcludeRootsForModule(rootModel: ModuleRootModel): Array<VirtualFilePointer> {
    return emptyArray()
  }
}
