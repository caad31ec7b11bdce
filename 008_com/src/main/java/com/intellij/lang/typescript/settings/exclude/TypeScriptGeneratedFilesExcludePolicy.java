/*
 * Gives the IDE directory index the project-level URLs to exclude, built from the paths stored in
 * the exclusion manager. Nothing is excluded when the manager is missing, when generated-file
 * exclusion is off, or in unit test mode. Otherwise each stored path becomes a file URL, and
 * declaration paths are dropped unless declaration exclusion is on. Module roots are never
 * excluded.
 */
package com.intellij.lang.typescript.settings.exclude;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptGeneratedFilesExcludePolicy implements DirectoryIndexExcludePolicy {

  private final TypeScriptExcludeManager myManager;

  public TypeScriptGeneratedFilesExcludePolicy(@Nullable TypeScriptExcludeManager manager) {
    myManager = manager;
  }

  @Override
  public @NotNull
  String[] getExcludeUrlsForProject() {
    if (myManager == null) {
      return ArrayUtil.EMPTY_STRING_ARRAY;
    }
    if (!myManager.isExcludeGeneratedFiles() || ApplicationManager.getApplication().isUnitTestMode()) {
      return ArrayUtil.EMPTY_STRING_ARRAY;
    }
    final Collection<String> result = ContainerUtil.newSmartList();
    // The stored paths are read inside a read action, and the results go into a list created
    // outside the lambda so they can be returned.
    ReadAction.run(() -> result.addAll(filterFilesToExclude(myManager.getExcludedPaths())));

    return ArrayUtil.toStringArray(result);
  }

  private @NotNull
  Collection<String> filterFilesToExclude(@NotNull Collection<String> allFiles) {
    // Empty input is returned as it is, without building a stream.
    if (allFiles.isEmpty()) {
      return allFiles;
    }
    // Holds because the only caller has already returned when myManager is null.
    assert myManager != null;
    // declaration files are kept unless the manager says to exclude them too
    final Collection collection = allFiles.stream()
      .filter(el -> myManager.isExcludeDeclarationFiles() || !el.endsWith(".d.ts"))
      .map(el -> VirtualFileManager.constructUrl("file", el))
      .collect(Collectors.toList());
    return collection;
  }

  @Override
  public @NotNull
  VirtualFilePointer[] getExcludeRootsForModule(@NotNull ModuleRootModel rootModel) {
    return VirtualFilePointer.EMPTY_ARRAY;
  }
}
