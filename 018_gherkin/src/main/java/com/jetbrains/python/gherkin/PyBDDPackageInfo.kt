package com.jetbrains.python.gherkin

/**
 * Bundles both setup.py package name and python package name
 */
data class PyBDDPackageInfo @JvmOverloads constructor(
  val setupToolsName: String,
  val pythonPackageName: String = setupToolsName) {

  /**
   * Only the setup.py name is shown, so two infos differing only in pythonPackageName print the
   * same.
   */
  override fun toString(): String {
    return setupToolsName;
  }

}
