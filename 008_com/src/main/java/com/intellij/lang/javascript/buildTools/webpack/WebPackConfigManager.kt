/*
 * Persists the user's explicit webpack config path and otherwise falls back to a default found in
 * the project's base directory. Only a path that differs from the default is stored, so the
 * default is never saved as an explicit choice. A config forced through setConfig takes priority
 * over the cached one. A change of the stored path is passed on to the cache.
 */
package com.intellij.lang.javascript.buildTools.webpack

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.lazyPub

@State(name = "WebPackConfiguration")
class WebPackConfigManager(val project: Project) : PersistentStateComponent<WebPackConfiguration> {

  private val configuration = WebPackConfiguration(null)

  /**
   * Probed in this order; the first file that exists becomes the default.
   */
  private val webpackNames = listOf("webpack.config.js", "webpack.config.ts", "webpack.base.conf.js", "webpack.dev.conf.js", "webpack.prod.conf.js", "webpack.babel.js")

  /**
   * When non-null it replaces the cached config; volatile so a value set on one thread is seen by
   * readers on others.
   */
  @Volatile private var forceConfig: WebPackConfig? = null

  private val config by lazyPub { WebPackConfigCache.instance(project) }
  /**
   * Computed once, so a config file created after the first lookup does not change the default for
   * this manager.
   */
  private val defaultPath by lazyPub { calcDefaultPath() }

  fun config() = forceConfig ?: config.value()

  fun setConfig(config: WebPackConfig?) {
    forceConfig = config
  }

  fun getConfigPathOrDefault() = configuration.path ?: defaultPath

  private fun calcDefaultPath(): String {
    for (name in webpackNames) {
      if (LocalFileSystem.getInstance().findFileByPath("${project.basePath}/${name}") != null) {
        return "${project.basePath}/${name}"
      }
    }
    // An empty string means no candidate file was found.
    return ""
  }

  override fun getState() = configuration

  override fun loadState(state: WebPackConfiguration) {
    val oldPath = configuration.path
    configuration.path = state.path?.let { FileUtil.toSystemIndependentName(it) }
    // Example: if "/p/webpack.config.js" is both the default and the chosen path, null is stored.
    if (configuration.path == defaultPath) configuration.path = null

    // Only a real change notifies the cache, so saving the same path again does not reload it.
    if (configuration.path != oldPath) config.configChanged()
  }

  companion object {
    fun instance(project: Project): WebPackConfigManager = ServiceManager.getService(project, WebPackConfigManager::class.java)
  }
}
