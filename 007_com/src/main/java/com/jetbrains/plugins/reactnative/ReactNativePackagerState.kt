package com.jetbrains.plugins.reactnative

/** The persisted packager settings of a project (see [ReactNativePackagerConfiguration]). */
class ReactNativePackagerState {
  var scripts: MutableList<String> = mutableListOf()
  var arguments: String? = null
  var nodePath: String? = null
  var reactNativePackagePath: String? = null
  var workingDirectory: String? = null
  var envs: Map<String, String> = emptyMap()
  /**
   * True unless turned off, so by default the parent environment is passed on too.
   */
  var passParentEnv = true
}
