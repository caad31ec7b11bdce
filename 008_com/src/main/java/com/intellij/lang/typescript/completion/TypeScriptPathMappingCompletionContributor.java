/*
 * Adds completion variants taken from the tsconfig path mappings while a module specifier string
 * is typed in an import. fillCompletionVariants finds the reference at the caret offset. It
 * accepts it if that reference, or any part of a multi-reference, is a file, node-module or
 * module-text reference inside an ES6 from clause or a TypeScript import statement. It then loads
 * the TypeScript config for the file and offers each usable paths pattern as a folder-icon lookup.
 */
package com.intellij.lang.typescript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.javascript.JSFileReference;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.typescript.modules.TypeScriptNodeReference;
import com.intellij.lang.typescript.psi.impl.TypeScriptModuleTextReference;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptPathMappingCompletionContributor extends CompletionContributor {

  public TypeScriptPathMappingCompletionContributor() {
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    PsiFile file = parameters.getPosition().getContainingFile();

    // With several references at one offset, one matching module reference is enough.
    PsiReference reference = file.findReferenceAt(parameters.getOffset());
    boolean matched;
    if (reference instanceof PsiMultiReference) {
      matched = isTypeScriptModuleReferences(((PsiMultiReference)reference).getReferences());
    }
    else {
      matched = isTypeScriptModuleReference(reference);
    }

    if (matched) {
      addAdditionalPathMappings(parameters, result);
    }
  }

  private static boolean isTypeScriptModuleReferences(@NotNull PsiReference[] refs) {
    for (PsiReference ref : refs) {
      if (isTypeScriptModuleReference(ref)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isTypeScriptModuleReference(@Nullable PsiReference ref) {
    if (ref == null) return false;

    PsiElement element = ref.getElement();

    // Only the strings of an ES6 from clause or of a TypeScript import statement count.
    boolean moduleContext = element.getParent() instanceof ES6FromClause ||
                            element.getParent() instanceof TypeScriptImportStatement;

    // Node-module references count only while their text has no slash, e.g. "lodash" but not
    // "lodash/fp".
    boolean matchedReference = (ref instanceof JSFileReference) ||
                               (ref instanceof TypeScriptNodeReference && !ref.getCanonicalText().contains("/")) ||
                               (ref instanceof TypeScriptModuleTextReference);

    boolean matched = moduleContext && matchedReference;
    return matched;
  }


  private static void addAdditionalPathMappings(CompletionParameters parameters, @NotNull CompletionResultSet result) {
    PsiElement position = parameters.getPosition();
    // Only when the caret is inside a string literal token (either quote).
    if (!JSTokenTypes.STRING_LITERALS.contains(position.getNode().getElementType())) return;

    String text = position.getText();
    String s = StringUtil.unquoteString(text);

    // Mappings are offered only while a bare name is typed; any slash or backslash in the text
    // stops them.
    if (s.contains("\\") || s.contains("/")) return;

    // Completion runs on a copy of the file, so the virtual file comes from the original to locate
    // the matching tsconfig.
    VirtualFile vFile = position.getContainingFile().getOriginalFile().getVirtualFile();
    if (vFile != null) {
      Project project = position.getProject();
      TypeScriptConfig configForFile = TypeScriptConfigUtil.getConfigForFile(project, vFile);
      if (configForFile != null) {
        for (JSModulePathSubstitution path : configForFile.getPaths()) {
          String patternFirst = path.getPattern();
          boolean star = patternFirst.contains("*");
          if (!star || JSPathMappingsUtil.isPatternOrMappingEndsWithStar(patternFirst)) {
            String variant = star ? patternFirst.substring(0, patternFirst.length() - 1) : patternFirst;
            LookupElementBuilder newBuilder = LookupElementBuilder.create(variant);
            result.addElement(newBuilder.withIcon(AllIcons.Nodes.Folder));
          }
        }
      }
    }
  }
}
