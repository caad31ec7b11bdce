package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The imports of scopes read from their trees: the import statements directly in the scope.
 */
public class PsiScopedImportSet extends ScopedImportSet {
  @NotNull
  @Override
  protected List<String> getImports(@NotNull PsiNamedElement scope) {
    List<String> result = new ArrayList<>();
    // Only direct children count; imports nested deeper are not read for this scope.
    for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof JSImportStatement)) continue;
      String text = child.getText().trim();
      // "import a.b.*;" becomes "a.b.*": keyword, semicolons and all whitespace removed; an empty
      // remainder is dropped.
      if (text.startsWith("import")) text = text.substring("import".length());
      text = text.replace(";", "").replaceAll("\\s", "");
      if (!text.isEmpty()) result.add(text);
    }
    return result;
  }
}
