package com.intellij.lang.javascript.index;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What indexing one file yielded beyond its stubs: its implicit elements by name.
 */
public final class JSIndexContent {
  @NotNull private final Map<String, Collection<JSImplicitElementsIndex.JSElementProxy>> myImplicitElements;

  private JSIndexContent(@NotNull Map<String, Collection<JSImplicitElementsIndex.JSElementProxy>> implicitElements) {
    myImplicitElements = implicitElements;
  }

  /** The content indexed for the file. */
  @NotNull
  public static JSIndexContent get(@NotNull PsiFile file) {
    Map<String, Collection<JSImplicitElementsIndex.JSElementProxy>> elements = new HashMap<>();
    VirtualFile virtualFile = file.getVirtualFile();
    // A file without a virtual file gets an empty map.
    if (virtualFile != null) {
      GlobalSearchScope scope = GlobalSearchScope.fileScope(file);
      // Every key of the index in the project is tried; the virtual file and the file scope keep
      // only this file's values.
      for (String key : FileBasedIndex.getInstance().getAllKeys(JSImplicitElementsIndex.INDEX_ID, file.getProject())) {
        FileBasedIndex.getInstance().processValues(JSImplicitElementsIndex.INDEX_ID, key, virtualFile, (f, value) -> {
          // For each key, the value processed last is the one kept.
          elements.put(key, value);
          return true;
        }, scope);
      }
    }
    return new JSIndexContent(elements);
  }

  /** The file's implicit elements by name. */
  @NotNull
  public Map<String, Collection<JSImplicitElementsIndex.JSElementProxy>> getImplicitElements() {
    // This returns the map itself, not a copy.
    return myImplicitElements;
  }
}
