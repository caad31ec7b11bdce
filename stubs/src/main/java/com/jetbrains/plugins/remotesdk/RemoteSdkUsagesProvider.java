// Stand-in for the host IDE's remote-SDK plug-in: a language's SDKs on remote machines, asked when the host lists what uses a
// remote connection (registered as com.jetbrains.plugins.remotesdk.remoteSdkUsagesProvider).
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;

import java.util.List;

public abstract class RemoteSdkUsagesProvider {
  public static final ExtensionPointName<RemoteSdkUsagesProvider> EP_NAME =
    ExtensionPointName.create("com.jetbrains.plugins.remotesdk.remoteSdkUsagesProvider");

  public abstract String getPresentableName();

  public abstract List<RemoteSdkAdditionalData> getRemoteSdks(Project project);
}
