/*
 * Completes mixin names. For every key in the mixin stub index it walks the matching declarations
 * within the completion scope and adds each one visible from the caret. Each lookup is flagged by
 * whether the declaring file is imported into the current file. Completion restarts when the
 * prefix changes as RESTART_IDENTIFIER_COMPLETION_CONDITION describes.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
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
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.stubs.SassScssMixinIndex;

public class MixinNamesProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull final CompletionResultSet result) {
    final PsiFile originalFile = parameters.getOriginalFile();
    final PsiElement position = parameters.getPosition();
    final Project project = parameters.getPosition().getProject();
    final String prefix = result.getPrefixMatcher().getPrefix();
    // Imported files only set the valid flag on lookups; declarations outside them are still
    // offered.
    final Collection<VirtualFile> importedFiles = CssUtil.getImportedFiles(originalFile, position, false);
    final GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(position);

    // Every key is processed, and keys with no declaration in scope add nothing.
    for (String name : StubIndex.getInstance().getAllKeys(SassScssMixinIndex.KEY, project)) {
      SassScssMixinIndex.process(name, project, scope, new Processor<SassScssMixinDeclaration>() {
        @Override
        public boolean process(SassScssMixinDeclaration mixinDeclaration) {
          // Visibility is judged from the caret position, so hidden declarations are skipped even
          // when they are in scope.
          if (SASSSCSSLangUtil.isVisibleDeclaration(mixinDeclaration, position)) {
            boolean validResult = importedFiles.contains(mixinDeclaration.getContainingFile().getVirtualFile());

            result.addElement(SASSSCSSLangUtil.createMixinLookupItem(mixinDeclaration, validResult, prefix));
          }
          // Returning true lets processing reach every declaration under the same name.
          return true;
        }
      });
    }

    result.restartCompletionOnPrefixChange(SassScssCompletionContributor.RESTART_IDENTIFIER_COMPLETION_CONDITION);
  }
}
