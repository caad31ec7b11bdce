/*
 * Offers SCSS variable names during code completion by walking every key of the SCSS variables
 * stub index and processing the declarations stored under each key within the completion scope. A
 * lookup item is added for each declaration that is visible at the caret. Declarations that the
 * caret is inside are skipped so that the variable being written does not suggest itself. Each
 * item is also flagged by whether its file is among the files imported into the current one.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.ScssVariablesIndex;

public class VariableNamesProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiElement originalElement = parameters.getOriginalPosition();
    PsiFile originalFile = parameters.getOriginalFile();
    PsiElement position = parameters.getPosition();
    final Project project = parameters.getPosition().getProject();
    final String prefix = result.getPrefixMatcher().getPrefix();
    // Taken from the original file, not the completion copy, so it can be compared by identity
    // with the declarations the index returns.
    @SuppressWarnings("ConstantConditions")
    final SassScssVariableDeclaration originalParentDeclaration =
      PsiTreeUtil.getParentOfType(originalElement, SassScssVariableDeclaration.class);
    // Computed once before the loop and reused for every declaration to decide the valid flag of
    // its lookup item.
    Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(originalFile, position, false);
    PsiElement parent = position.getParent();
    SassScssInclude parentInclude = PsiTreeUtil.getParentOfType(position, SassScssInclude.class);
    // The include found around the copied position is mapped back to its original counterpart, so
    // the identity check below can match declarations coming from the index.
    SassScssInclude originalParentInclude = parentInclude != null ? CompletionUtil.getOriginalElement(parentInclude) : null;
    GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(position);

    // Every index key is visited whatever the prefix; narrowing to the typed prefix is left to the
    // result set's prefix matcher.
    for (String name : StubIndex.getInstance().getAllKeys(ScssVariablesIndex.KEY, project)) {
      ScssVariablesIndex.process(name, project, scope, element -> {
        // Returning true skips this declaration but keeps processing the rest of the key's
        // declarations.
        if (originalParentDeclaration == element || parent == element) return true;
        if (originalParentInclude != null) {
          SassScssInclude include = PsiTreeUtil.getParentOfType(element, SassScssInclude.class);
          if (include == originalParentInclude) return true;
        }
        if (element != null && SASSSCSSLangUtil.isVisibleDeclaration(element, position)) {
          // An invisible-import declaration is still offered, but its lookup item is built with
          // this flag set to false.
          boolean validResult =
            importedFiles.contains(element.getContainingFile().getVirtualFile());
          result.addElement(SASSSCSSLangUtil.createVariableLookupItem(
            element, validResult, prefix));
        }
        return true;
      });
      // This sits inside the key loop, so it runs once per index key and not at all when the index
      // holds no keys.
      result.restartCompletionOnPrefixChange(SassScssCompletionContributor.RESTART_IDENTIFIER_COMPLETION_CONDITION);
    }
  }
}
