package com.jetbrains.plugins.reactnative

import java.util.function.Supplier

/** The platform a React Native app is built and launched for; the readable name labels its radio button. */
enum class ReactNativePlatform(val readableName: String) : Supplier<String> {
  ANDROID("Android"), IOS("iOS");

  /**
   * The supplied text is the readable name, so a platform is shown by its label.
   */
  override fun get() = readableName
}
