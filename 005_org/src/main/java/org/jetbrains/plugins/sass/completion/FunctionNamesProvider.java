/*
 * Completes SCSS function names from three sources in turn: declarations found through the
 * functions stub index, custom functions declared by the Sass extensions of the caret's module,
 * and extension functions that SassExtension writes into the result itself. Each indexed
 * declaration is flagged by whether its file is imported into the current file. Completion
 * restarts when the prefix changes in the way RESTART_IDENTIFIER_COMPLETION_CONDITION describes.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.ScssFunctionsIndex;

public class FunctionNamesProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiElement originalElement = parameters.getOriginalPosition();
    PsiElement position = parameters.getPosition();
    PsiFile originalFile = parameters.getOriginalFile();

    // Position comes from the completion copy of the file and originalElement from the real file;
    // the latter is used only to skip a declaration that is the very same object.
    addCompletionsFromProjectFiles(position, originalElement, originalFile, result);
    addCustomFunctionsFromSassExtensions(position, result);
    addFunctionExtensionsFromSassExtensions(parameters.getPosition(), result);

    result.restartCompletionOnPrefixChange(SassScssCompletionContributor.RESTART_IDENTIFIER_COMPLETION_CONDITION);
  }

  private static void addCompletionsFromProjectFiles(@NotNull final PsiElement position,
                                                     final PsiElement originalElement,
                                                     PsiFile originalFile,
                                                     @NotNull final CompletionResultSet result) {
    final Project project = position.getProject();
    // The imported files do not filter anything; they only decide whether each lookup is marked as
    // valid.
    final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(originalFile, position, false);
    final GlobalSearchScope scope = SASSSCSSLangUtil.searchScopeWithSassStdlib(position);
    // The prefix is read once and passed to every lookup item built below.
    final String prefix = result.getPrefixMatcher().getPrefix();

    // getAllKeys lists every function name in the project index; each name is then resolved within
    // the scope, so a name with no declaration in scope adds nothing.
    for (final String name : StubIndex.getInstance().getAllKeys(ScssFunctionsIndex.KEY, project)) {
      if (!name.isEmpty()) {
        ScssFunctionsIndex.process(name, project, scope, new Processor<SassScssFunctionDeclaration>() {
          @Override
          public boolean process(SassScssFunctionDeclaration declaration) {
            if (declaration != originalElement) {
              if (SASSSCSSLangUtil.isVisibleDeclaration(declaration, position)) {
                // A declaration in a visible file that is not imported is still offered, only with
                // validResult false.
                boolean validResult = importedFiles.contains(declaration.getContainingFile().getVirtualFile());

                result.addElement(SASSSCSSLangUtil.createFunctionLookupItem(declaration, validResult, prefix));
              }
            }
            // Returning true keeps the index going, so every declaration that shares a name is
            // offered.
            return true;
          }
        });
      }
    }
  }

  /**
   * With no module for the caret, for example a file outside any module, no custom extension
   * functions are offered.
   */
  private static void addCustomFunctionsFromSassExtensions(@NotNull final PsiElement position, @NotNull final CompletionResultSet result) {
    Module module = ModuleUtilCore.findModuleForPsiElement(position);
    if (module != null) {
      String prefix = result.getPrefixMatcher().getPrefix();
      for (SassExtension sassExtension : SassExtension.getAllExtensions(module)) {
        for (SassExtensionFunctionInfo function : sassExtension.getCustomFunctions()) {
          result.addElement(SASSSCSSLangUtil.createCustomFunctionLookupItem(function, prefix));
        }
      }
    }
  }

  private static void addFunctionExtensionsFromSassExtensions(@NotNull final PsiElement position, @NotNull final CompletionResultSet result) {
    // SassExtension adds its own function lookups straight into result.
    SassExtension.fillCompletionResultWithExtensionFunctions(position, result);
  }
}
