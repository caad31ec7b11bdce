package com.jetbrains.plugins.reactnative

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.Project
import icons.JavaScriptLanguageIcons

/** The React Native run configuration type (one factory). */
class ReactNativeRunConfigurationType : SimpleConfigurationType("ReactNative", "React Native",
    "Starts the React Native packager and builds and launches the app", JavaScriptLanguageIcons.Logos.Jsx_16) {
  /**
   * The template that every new React Native configuration of the project starts from.
   */
  override fun createTemplateConfiguration(project: Project) = ReactNativeRunConfiguration(project, this)

  companion object {
    // Looked up among the registered configuration types, so callers get the registered instance
    // rather than a new one.
    @JvmStatic
    fun getInstance(): ReactNativeRunConfigurationType = ConfigurationTypeUtil.findConfigurationType(ReactNativeRunConfigurationType::class.java)
  }
}
