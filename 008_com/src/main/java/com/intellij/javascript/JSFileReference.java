package com.intellij.javascript;

import com.intellij.lang.javascript.frameworks.modules.JSModuleReferenceBase;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A component of a JavaScript module path ("./a/b" in an import or a require call).
 */
public class JSFileReference extends JSModuleReferenceBase {
  /** The extensions a JavaScript module name may leave out, in the order they are tried. */
  public static final String[] IMPLICIT_EXTENSIONS = {".js", ".jsx", ".mjs", ".cjs", ".ts", ".tsx", ".d.ts", ".json"};

  /**
   * The template for creating the file when it is missing, or null when none was given.
   */
  private final @Nullable String myTemplateName;

  public JSFileReference(String text, int index, TextRange range, FileReferenceSet set, @NotNull String[] extensions,
                         @Nullable String templateName) {
    super(text, index, range, set, extensions);
    myTemplateName = templateName;
  }

  @Override
  public @Nullable String getNewFileTemplateName() {
    return myTemplateName;
  }

  /** The file name without the longest of the extensions it ends with. */
  public static @NotNull String getFileNameWithoutExtension(@NotNull String fileName, @NotNull String[] extensions) {
    String extension = findExtension(fileName, extensions);
    // Cuts exactly the extension's length. "main.jsx" with ".jsx" gives "main". With no match the
    // name is returned unchanged.
    return extension == null ? fileName : fileName.substring(0, fileName.length() - extension.length());
  }
}
