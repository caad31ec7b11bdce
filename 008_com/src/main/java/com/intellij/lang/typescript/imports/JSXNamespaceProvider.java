package com.intellij.lang.typescript.imports;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The namespace JSX elements compile to calls of ("React" of React.createElement), which a file with JSX must import. */
public final class JSXNamespaceProvider {
  private static final String DEFAULT_NAMESPACE = "React";

  private JSXNamespaceProvider() { }

  /** The first part of the tsconfig.json's "jsxFactory" for the context's file, else "React". */
  @Nullable
  public static String getDefaultNamespace(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    // The original file, so a copy made for completion still finds its config.
    TypeScriptConfig config = file != null ? TypeScriptConfigUtil.getConfigForPsiFile(file.getOriginalFile()) : null;
    String factory = config != null ? config.jsxFactory() : null;
    if (StringUtil.isEmpty(factory)) return DEFAULT_NAMESPACE;
    int dot = factory.indexOf('.');
    // Only the part before the first dot: "h" stays "h", "preact.h" gives "preact".
    return dot < 0 ? factory : factory.substring(0, dot);
  }
}
