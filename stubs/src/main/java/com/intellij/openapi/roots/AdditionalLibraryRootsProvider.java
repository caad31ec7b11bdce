// Stand-in for the host IDE's platform: an extension giving a project more library roots (synthetic libraries) than its modules'.
package com.intellij.openapi.roots;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Collections;

public abstract class AdditionalLibraryRootsProvider {
  public static final ExtensionPointName<AdditionalLibraryRootsProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.additionalLibraryRootsProvider");

  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(Project project) { return Collections.emptyList(); }
}
