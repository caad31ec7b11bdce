package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The predefined libraries of JavaScript (the declarations of the standard objects and of the
 * browsers' and runtimes' APIs) that come with the JavaScript support.
 */
public final class JSCorePredefinedLibrariesProvider {
  private JSCorePredefinedLibrariesProvider() { }

  /** The files of the predefined libraries; this part ships none. */
  @NotNull
  public static Set<VirtualFile> getAllJSPredefinedLibraryFiles() {
    // Empty, so isLibraryFile rests on the file name alone.
    return Collections.emptySet();
  }

  /** Whether the element is declared in a predefined library file. */
  public static boolean isLibraryElement(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element != null ? element.getContainingFile() : null;
    return file != null && isLibraryFile(file);
  }

  public static boolean isLibraryElement(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile file) {
    return file != null && isLibraryFile(file);
  }

  private static boolean isLibraryFile(@NotNull com.intellij.psi.PsiFile file) {
    // The original file, so a copy made for completion or a preview still maps to its file on
    // disk.
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    // && binds before ||: a lib.*.d.ts name counts even where there is no virtual file.
    return virtualFile != null && getAllJSPredefinedLibraryFiles().contains(virtualFile) || isECMAScriptLibraryFileName(file.getName());
  }

  /** The names of the ECMAScript standard library declaration files ("lib.es5.d.ts", "lib.es2015.promise.d.ts", ...). */
  public static boolean isECMAScriptLibraryFileName(@org.jetbrains.annotations.Nullable String fileName) {
    // By name only, so any such file of the project counts; "lib.d.ts" passes too, its prefix and
    // suffix overlapping.
    return fileName != null && fileName.startsWith("lib.") && fileName.endsWith(".d.ts");
  }
}
