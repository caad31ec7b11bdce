package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import org.jetbrains.annotations.NotNull;

/**
 * The classes, interfaces and enums by qualified name.
 */
public class JSClassIndex extends StringStubIndexExtension<JSElement> {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.class");

  @NotNull
  @Override
  public StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }

  /** Hands the processor the declarations of the scope whose name (the last part of the qualified one) is the name given. */
  public static boolean processElements(@NotNull String name, @NotNull com.intellij.openapi.project.Project project,
                                        @NotNull com.intellij.psi.search.GlobalSearchScope scope,
                                        @NotNull com.intellij.util.Processor<? super com.intellij.lang.javascript.psi.JSPsiElementBase> processor) {
    // Scans every key of the index in the project, so the cost grows with the number of indexed
    // classes, not with the matches.
    for (String key : com.intellij.psi.stubs.StubIndex.getInstance().getAllKeys(KEY, project)) {
      // A leading "^" is dropped only for matching. The original key is still used for the lookup.
      String qualifiedName = key.startsWith("^") ? key.substring(1) : key;
      // Compares the part after the last dot, so key "a.b.C" matches name "C". A key with no dot
      // is compared whole, because lastIndexOf gives -1 and substring(0) keeps it all.
      if (!name.equals(qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1))) continue;
      for (JSElement element : com.intellij.psi.stubs.StubIndex.getElements(KEY, key, project, scope, JSElement.class)) {
        // Elements that are not a JSPsiElementBase are skipped. A false from the processor stops
        // both loops and returns false.
        if (element instanceof com.intellij.lang.javascript.psi.JSPsiElementBase &&
            !processor.process((com.intellij.lang.javascript.psi.JSPsiElementBase)element)) {
          return false;
        }
      }
    }
    return true;
  }
}
