// Stand-in for the IDE's Python plug-in: the packages installed in an interpreter, as its importlib.metadata lists them (unless a
// registered provider makes the SDK's manager).
package com.jetbrains.python.packaging;

import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.List;

public class PyPackageManager {
  private final Sdk mySdk;
  private List<PyPackage> myPackages;

  protected PyPackageManager(Sdk sdk) { mySdk = sdk; }

  /** The manager the first registered provider (Pythonid.packageManagerProvider) makes for the SDK, else this one. */
  public static PyPackageManager getInstance(Sdk sdk) {
    for (PyPackageManagerProvider provider : PyPackageManagerProvider.EP_NAME.getExtensionList()) {
      PyPackageManager manager = provider.tryCreateForSdk(sdk);
      if (manager != null) return manager;
    }
    return new PyPackageManager(sdk);
  }

  /** The installed packages, or null when the interpreter cannot tell them. */
  public synchronized List<PyPackage> getPackages() {
    // This runs the interpreter on the first call, while the plug-in's getPackages only returns
    // its cache.
    if (myPackages == null) {
      String out = PythonSdkType.run(mySdk.getHomePath(),
                                     "import importlib.metadata as m\nfor d in m.distributions():\n    print(d.metadata['Name'], d.version, sep='\\t')");
      if (out.isEmpty()) return null;
      List<PyPackage> packages = new ArrayList<>();
      for (String line : out.split("\n")) {
        String[] parts = line.split("\t");
        if (parts.length == 2 && !parts[0].equals("None")) packages.add(new PyPackage(parts[0].trim(), parts[1].trim()));
      }
      myPackages = packages;
    }
    return myPackages;
  }
}
