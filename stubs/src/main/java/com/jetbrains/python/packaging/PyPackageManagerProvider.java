// Stand-in for the IDE's Python plug-in: makes the package manager of the SDKs of some kind (registered as
// Pythonid.packageManagerProvider); null for the others.
package com.jetbrains.python.packaging;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;

public interface PyPackageManagerProvider {
  ExtensionPointName<PyPackageManagerProvider> EP_NAME = ExtensionPointName.create("Pythonid.packageManagerProvider");

  PyPackageManager tryCreateForSdk(Sdk sdk);
}
