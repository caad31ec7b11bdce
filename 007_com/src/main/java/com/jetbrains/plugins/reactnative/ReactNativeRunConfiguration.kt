/*
 * Holds the settings of a React Native run: working directory, Node interpreter, react-native
 * package, platform, CLI arguments, environment, browser, and packager host and port. Validation
 * always checks the browser, and checks the interpreter and package only when the run builds and
 * launches. Settings are written as custom fields, most of them only when they differ from their
 * defaults. On read, most missing fields keep their current values, while browser, host and port
 * fall back to defaults. The returned run state is empty, so the work is done by
 * ReactNativeProgramRunner.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.Executor
import com.intellij.execution.configuration.EmptyRunProfileState
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.JSRunProfileWithCompileBeforeLaunchOption
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.openapi.util.text.StringUtil

import org.jdom.Element

/**
 * These are the names of the custom fields in the stored settings. Renaming one leaves values
 * stored under the old name unread.
 */
private const val NODE_INTERPRETER_TAG = "node-interpreter"
private const val WORKING_DIR_TAG = "working-dir"

private const val REACT_NATIVE_TAG = "react-native"
private const val PLATFORM_TAG = "platform"
private const val BROWSER_TAG = "browser"
private const val DEBUG_HOST_TAG = "debug-host"
private const val DEBUG_PORT_TAG = "debug-port"
private const val RUN_ARGUMENTS_TAG = "run-arguments"

private const val ONLY_START_PACKAGER = "only-packager"
private const val BUILD_AND_LAUNCH = "build-and-launch"

/**
 * These defaults are also the values left out on write, so stored settings hold a host or port
 * only when it differs from them.
 */
private const val DEFAULT_DEBUG_HOST = "localhost"
private const val DEFAULT_DEBUG_PORT = 8081

class ReactNativeRunConfiguration(project: Project, factory: ConfigurationFactory)
  : LocatableConfigurationBase<Element>(project, factory), JSRunProfileWithCompileBeforeLaunchOption {

  /**
   * Null means no browser was picked, and browser then falls back to the first Chrome-family
   * browser.
   */
  var browserId: String? = null
  var packagerHost = DEFAULT_DEBUG_HOST
  var packagerPort = DEFAULT_DEBUG_PORT
  var reactNativePackage: NodePackage? = null
  var nodePath: NodeJsInterpreterRef = NodeJsInterpreterRef.createProjectRef()
  /**
   * Empty means the project base path is used; see effectiveWorkingDirectory.
   */
  var workingDirectory = ""

  /**
   * False makes the run packager-only: it skips the interpreter and package checks and the CLI
   * launch.
   */
  var buildAndLaunch = true

  var platform = ReactNativePlatform.ANDROID

  var runArguments: String = ""

  var envData: EnvironmentVariablesData = EnvironmentVariablesData.DEFAULT

  /**
   * Example: with workingDirectory "" and project base path /p/app, this gives /p/app. A non-empty
   * value is used unchanged.
   */
  val effectiveWorkingDirectory: String
    get() = if (workingDirectory.isEmpty())
      findWorkingDirectory()
    else
      workingDirectory

  /**
   * Passing null always resolves to the project base path, or to an empty string when the project
   * has none.
   */
  fun findWorkingDirectory(): String = findEffectiveWorkingDirectory(null, project)

  val browser: WebBrowser
    get() = WebBrowserManager.getInstance().findBrowserById(browserId)
            ?: WebBrowserManager.getInstance().getFirstBrowser(BrowserFamily.CHROME)

  override fun getConfigurationEditor() = ReactNativeConfigurationEditor(project)

  /**
   * Returns the empty state, so nothing runs through the state; ReactNativeProgramRunner carries
   * out the run.
   */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = EmptyRunProfileState.INSTANCE

  override fun checkConfiguration() {
    super.checkConfiguration()

    if (browser.path == null) {
      throw RuntimeConfigurationException("browser path is empty")
    }

    // The interpreter and package are used only by the CLI launch, so packager-only runs skip
    // these checks.
    if (buildAndLaunch) {
      NodeInterpreterUtil.checkForRunConfiguration(nodePath.resolve(project))
      val reactNative = reactNativePackage
      // An empty path counts as not set, the same as a null package.
      if (reactNative == null || reactNative.systemDependentPath.isEmpty()) {
        throw RuntimeConfigurationException("react-native is not specified")
      }

      if (!reactNative.isValid()) {
        throw RuntimeConfigurationException("invalid react-native")
      }
    }
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)

    if (workingDirectory.isNotEmpty()) {
      JDOMExternalizerUtil.writeCustomField(element, WORKING_DIR_TAG, workingDirectory)
    }

    // Unlike the optional fields, this one is always written, so the interpreter choice is kept
    // even when it is the project reference.
    JDOMExternalizerUtil.writeCustomField(element, NODE_INTERPRETER_TAG, nodePath.referenceName)

    if (reactNativePackage != null) {
      val pkg = reactNativePackage
      // Stored in system-independent form and rebuilt on read through the NodePackage constructor.
      JDOMExternalizerUtil.writeCustomField(element, REACT_NATIVE_TAG, pkg?.systemIndependentPath)
    }

    JDOMExternalizerUtil.writeCustomField(element, PLATFORM_TAG, platform.name)

    if (runArguments.isNotEmpty()) {
      JDOMExternalizerUtil.writeCustomField(element, RUN_ARGUMENTS_TAG, runArguments)
    }

    envData.writeExternal(element)

    JDOMExternalizerUtil.writeCustomField(element, ONLY_START_PACKAGER, null)

    // Only false is written. A missing field leaves the value to the packager-only field or to the
    // current value on read.
    if (!buildAndLaunch) {
      JDOMExternalizerUtil.writeCustomField(element, BUILD_AND_LAUNCH, false.toString())
    }

    if (browserId != null) {
      JDOMExternalizerUtil.writeCustomField(element, BROWSER_TAG, browserId)
    }

    if (packagerHost != DEFAULT_DEBUG_HOST) {
      JDOMExternalizerUtil.writeCustomField(element, DEBUG_HOST_TAG, packagerHost)
    }

    if (packagerPort != DEFAULT_DEBUG_PORT) {
      JDOMExternalizerUtil.writeCustomField(element, DEBUG_PORT_TAG, packagerPort.toString())
    }
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)

    val workingDir = JDOMExternalizerUtil.readCustomField(element, WORKING_DIR_TAG)
    if (workingDir != null) {
      workingDirectory = workingDir
    }


    val interpreterRefName = JDOMExternalizerUtil.readCustomField(element, NODE_INTERPRETER_TAG)
    if (interpreterRefName != null) {
      nodePath = NodeJsInterpreterRef.create(interpreterRefName)
    }

    val reactNativeTag = JDOMExternalizerUtil.readCustomField(element, REACT_NATIVE_TAG)
    if (reactNativeTag != null) {
      reactNativePackage = NodePackage(reactNativeTag)
    }

    val platformTag = JDOMExternalizerUtil.readCustomField(element, PLATFORM_TAG)
    if (platformTag != null) {
      // valueOf throws IllegalArgumentException for a name that is not a ReactNativePlatform
      // constant.
      platform = ReactNativePlatform.valueOf(platformTag)
    }

    val runArguments = JDOMExternalizerUtil.readCustomField(element, RUN_ARGUMENTS_TAG)
    if (runArguments != null) {
      this.runArguments = runArguments
    }

    // Replaced on every read, not only when the element holds environment data.
    envData = EnvironmentVariablesData.readExternal(element)

    // the legacy "only packager" flag is the inverse of "build and launch"
    val buildAndLaunch = JDOMExternalizerUtil.readCustomField(element, BUILD_AND_LAUNCH)
    val onlyStartPackager = JDOMExternalizerUtil.readCustomField(element, ONLY_START_PACKAGER)
    // Example: with build-and-launch absent and only-packager "true", buildAndLaunch becomes
    // false. With both absent, the current value stays.
    if (buildAndLaunch != null) {
      this.buildAndLaunch = buildAndLaunch.toBoolean()
    } else if (onlyStartPackager != null) {
      this.buildAndLaunch = !onlyStartPackager.toBoolean()
    }

    // Unlike the fields above, these three are reset when absent: browserId to null, and host and
    // port to their defaults.
    browserId = JDOMExternalizerUtil.readCustomField(element, BROWSER_TAG)
    packagerHost = JDOMExternalizerUtil.readCustomField(element, DEBUG_HOST_TAG) ?: DEFAULT_DEBUG_HOST
    // toInt throws NumberFormatException when the stored port is not a whole number.
    packagerPort = JDOMExternalizerUtil.readCustomField(element, DEBUG_PORT_TAG)?.toInt() ?: DEFAULT_DEBUG_PORT
  }
}

/**
 * Null or empty input gives the project base path, or "" when the project has none. Any other
 * value is returned as is.
 */
fun findEffectiveWorkingDirectory(workingDirectory: String?, project: Project): String {
  return when {
    workingDirectory.isNullOrEmpty() -> StringUtil.notNullize(project.basePath)
    else -> workingDirectory!!
  }
}
