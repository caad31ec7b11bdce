/*
 * Persists project-level packager settings under the state name ReactNativePackager. Each property
 * converts between the stored plain values and typed objects such as interpreter references,
 * packages and environment data. All reads and writes go through the current state object.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable

@State(name = "ReactNativePackager")
class ReactNativePackagerConfiguration(val project: Project) : PersistentStateComponent<ReactNativePackagerState> {

  /**
   * loadState replaces this object as a whole, so each property reads whichever state was loaded
   * last.
   */
  private var state = ReactNativePackagerState()

  override fun getState(): ReactNativePackagerState {
    return state
  }

  override fun loadState(state: ReactNativePackagerState) {
    this.state = state
  }

  var scripts: MutableList<String>
    get() = state.scripts
    set(scripts) {
      state.scripts = scripts
    }

  var arguments: String?
    get() = state.arguments
    set(arguments) {
      state.arguments = arguments
    }

  /**
   * Stored only as the reference name. Every read builds a fresh reference from nodePath.
   */
  var nodeInterpreter: NodeJsInterpreterRef
    get() = NodeJsInterpreterRef.create(state.nodePath)
    set(interpreterRef) {
      state.nodePath = interpreterRef.referenceName
    }

  var reactNativePackage: NodePackage?
    get() {
      val reactNativePackagePath = state.reactNativePackagePath
      // A stored path wins. Otherwise the package is searched for inside a read action, using the
      // stored interpreter, and the result is not saved. The search therefore repeats on every
      // read until a package is set.
      return if (reactNativePackagePath != null) NodePackage(reactNativePackagePath) else
        ApplicationManager.getApplication().runReadAction(Computable {
          findReactNativePackage(project, nodeInterpreter.resolve(project))
        })
    }
    set(nodePackage) {
      // Setting null clears the stored path, which turns automatic discovery back on.
      state.reactNativePackagePath = if (nodePackage == null) null else nodePackage.systemIndependentPath
    }

  var workingDirectory: String?
    get() = state.workingDirectory
    set(workingDirectory) {
      state.workingDirectory = workingDirectory
    }

  /**
   * Each read builds new environment data from the two stored fields, and writing splits it back
   * into them.
   */
  var envData: EnvironmentVariablesData
    get() = EnvironmentVariablesData.create(state.envs, state.passParentEnv)
    set(envData) {
      state.envs = envData.envs
      state.passParentEnv = envData.isPassParentEnvs
    }

  companion object {
    fun getInstance(project: Project): ReactNativePackagerConfiguration = ServiceManager.getService(project, ReactNativePackagerConfiguration::class.java)
  }
}
