package com.intellij.lang.typescript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

/**
 * TypeScript's library files that the project's files see (TypeScriptLibraryProvider's, of the tsconfig.json files' targets and
 * "lib" options, from the project's TypeScript service folder, else the bundled ones) as one library of the project, which the
 * indexes take in; the provider has the roots read again when its library files change.
 */
public class TypeScriptLibraryRootsProvider extends AdditionalLibraryRootsProvider {
  @Override
  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(Project project) {
    TypeScriptLibraryProvider provider = TypeScriptLibraryProvider.getService(project);
    VirtualFile base = project.getBaseDir();
    // The base folder is the file whose tsconfig decides the library files; a project without one,
    // or without the service, gets none.
    Collection<VirtualFile> libraries = provider == null || base == null ? Collections.emptySet() : provider.getPredefinedLibraries(base);
    // An empty set gives no library rather than an empty one.
    return libraries.isEmpty() ? Collections.emptyList() : Collections.singletonList(SyntheticLibrary.newImmutableLibrary(libraries));
  }
}
