package com.intellij.lang.javascript.imports;

import com.intellij.lang.ImportOptimizer;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Orders the import declarations at the top of an ES6 module by their module names. */
public class ES6ImportOptimizer implements ImportOptimizer {
  @Override
  public boolean supports(PsiFile file) {
    return file instanceof JSFile;
  }

  @Override
  public Runnable processFile(PsiFile file) {
    List<ES6ImportDeclaration> declarations = ES6ImportPsiUtil.getImportDeclarations(file);
    List<ES6ImportDeclaration> sorted = new ArrayList<>(declarations);
    // A null module text sorts as the empty string. List.sort is stable, so declarations with
    // equal names keep their order.
    sorted.sort(Comparator.comparing(d -> StringUtil.notNullize(ES6ImportPsiUtil.getUnquotedFromClauseOrModuleText(d)),
                                     ES6ImportPsiUtil.IMPORT_FROM_PART_COMPARATOR));
    // When the imports are already in order, the returned runnable does nothing.
    if (sorted.equals(declarations)) return () -> { };
    List<PsiElement> copies = new ArrayList<>();
    // Copies are taken now, before any replacement. Replacing slot i first would otherwise change
    // a declaration that a later slot still has to copy.
    for (ES6ImportDeclaration declaration : sorted) copies.add(declaration.copy());
    return () -> {
      for (int i = 0; i < declarations.size(); i++) {
        // Slot i gets the i-th sorted copy; a slot whose declaration is no longer valid is
        // skipped.
        if (declarations.get(i).isValid()) declarations.get(i).replace(copies.get(i));
      }
    };
  }
}
