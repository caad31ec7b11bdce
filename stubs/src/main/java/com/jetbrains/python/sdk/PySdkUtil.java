// Stand-in for the IDE's Python plug-in: facts about Python SDKs.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkAdditionalData;

public final class PySdkUtil {
  private PySdkUtil() { }

  /** Whether the SDK's interpreter is on a remote machine (its additional data says how to reach it). */
  public static boolean isRemote(Sdk sdk) { return sdk != null && sdk.getSdkAdditionalData() instanceof RemoteSdkAdditionalData; }
}
