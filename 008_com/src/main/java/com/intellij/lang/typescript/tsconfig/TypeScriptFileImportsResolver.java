package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the module names of a TypeScript configuration's files.
 */
public interface TypeScriptFileImportsResolver {
  /** The extensions TypeScript's module resolution tries, in order. */
  String[] TS_EXTENSIONS = {".ts", ".tsx", ".d.ts"};
  /** The extensions of JavaScript files a module name may end with. */
  String[] JS_EXTENSIONS = {".js", ".jsx", ".mjs", ".cjs"};

  /** Whether the module name ends with a JavaScript file's extension. */
  static boolean hasJsExtension(@NotNull String moduleName) {
    // Only the suffix is checked, so "./lib.js" matches while "./lib.json" and "./lib" do not.
    for (String extension : JS_EXTENSIONS) {
      if (moduleName.endsWith(extension)) return true;
    }
    return false;
  }

  /** The file the module name resolves to from the containing file, or null. */
  @Nullable
  VirtualFile resolveFileModule(@NotNull String moduleName, @NotNull VirtualFile containingFile);
}
