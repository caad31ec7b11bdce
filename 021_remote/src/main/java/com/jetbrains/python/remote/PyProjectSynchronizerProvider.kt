package com.jetbrains.python.remote

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.CredentialsType

/**
 * Gives the synchronizer of remote SDKs of its connection kind (registered as Pythonid.projectSynchronizerProvider).
 */
interface PyProjectSynchronizerProvider {
  /**
   * Null when this provider has no synchronizer for the connection kind and SDK, so find goes on
   * to the next provider.
   */
  fun getSynchronizer(credsType: CredentialsType<*>, sdk: Sdk): PyProjectSynchronizer?

  companion object {
    // @JvmField makes EP_NAME a plain static field for Java callers.
    @JvmField
    val EP_NAME: ExtensionPointName<PyProjectSynchronizerProvider> = ExtensionPointName.create("Pythonid.projectSynchronizerProvider")

    /** The synchronizer of the first registered provider that has one for the kind, or null. */
    fun find(credsType: CredentialsType<*>, sdk: Sdk): PyProjectSynchronizer? =
      EP_NAME.extensionList.asSequence().mapNotNull { it.getSynchronizer(credsType, sdk) }.firstOrNull()
  }
}
