/*
 * Provides the postfix template "var", which runs the JavaScript introduce-variable refactoring on
 * the chosen expression. Expansion selects the expression's text range in the editor and then
 * invokes a handler on the containing file. The refactoring therefore takes that selection as its
 * target. The handler takes the declaration kind from getIntroduceVarType, which the const and let
 * subclasses override. In unit test mode, a handler with fixed settings replaces the interactive
 * one.
 */
package com.intellij.lang.javascript.template.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateWithExpressionSelector;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.refactoring.introduceVariable.InplaceSettings;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSIntroduceVariableHandler;
import com.intellij.lang.javascript.refactoring.introduceVariable.JSNoBalloonIntroduceVariableHandler;
import com.intellij.lang.javascript.refactoring.introduceVariable.Settings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;

import org.jetbrains.annotations.NotNull;

public class JSIntroduceVarPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  public JSIntroduceVarPostfixTemplate() {
    this("var", "var name = expr", JSPostfixTemplateUtils.selectorAllExpressionsWithCurrentOffset());
  }

  /**
   * The const and let subclasses call this to pass their own key, example text and selector.
   */
  protected JSIntroduceVarPostfixTemplate(@NotNull String name,
                                          @NotNull String example,
                                          @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  @Override
  protected void expandForChooseExpression(@NotNull final PsiElement context,
                                           @NotNull final Editor editor) {
    final JSIntroduceVariableHandler handler = getHandler();
    // The handler works from the editor selection, so the whole element, start to end offset, must
    // be selected before invoke.
    editor.getSelectionModel().setSelection(context.getTextRange().getStartOffset(), context.getTextRange().getEndOffset());
    handler.invoke(context.getProject(), editor, context.getContainingFile(), null);
  }

  @Override
  protected void prepareAndExpandForChooseExpression(@NotNull final PsiElement expression,
                                                     @NotNull final Editor editor) {
    // No preparation is needed beyond expansion, so this delegates straight to
    // expandForChooseExpression.
    expandForChooseExpression(expression, editor);
  }

  private JSIntroduceVariableHandler getHandler() {
    // A new handler is built for each expansion. Its default type comes from getIntroduceVarType
    // on this instance, so a const or let subclass gets its own kind here.
    return ApplicationManager.getApplication().isUnitTestMode() ? getMockHandlerForTestMode() :
           new JSNoBalloonIntroduceVariableHandler() {
             @Override
             protected Settings.IntroducedVarType getDefaultIntroduceType(PsiElement scope) {
               return getIntroduceVarType();
             }
           };
  }

  @NotNull
  protected Settings.IntroducedVarType getIntroduceVarType() {
    return Settings.IntroducedVarType.VAR;
  }

  /**
   * Both the settings path and the inplace path return getMockSettings, so the refactoring
   * completes without any user input whichever path the handler takes.
   */
  private JSIntroduceVariableHandler getMockHandlerForTestMode() {
    return new JSNoBalloonIntroduceVariableHandler() {
      @Override
      protected Settings getSettings(Project project,
                                     Editor editor,
                                     Pair<JSExpression, TextRange> expressionDescriptor,
                                     JSExpression[] occurrences,
                                     PsiElement scope) {
        return getMockSettings();
      }

      @Override
      protected InplaceSettings<Settings> getInplaceSettings(Pair<JSExpression, TextRange> expr,
                                                             JSExpression[] occurrences,
                                                             PsiElement scope,
                                                             OccurrencesChooser.ReplaceChoice choice) {
        // The real inplace settings are kept only so their suggested names can be reused.
        final InplaceSettings<Settings> settings = super.getInplaceSettings(expr, occurrences, scope, choice);
        return new InplaceSettings<>() {
          @Override
          public String[] getSuggestedNames() {
            return settings.getSuggestedNames();
          }

          @Override
          public Settings getSettings() {
            return getMockSettings();
          }
        };
      }
    };
  }

  /**
   * Fixed answers for test mode: the kind from getIntroduceVarType, every occurrence replaced, the
   * name foo, and a null variable type.
   */
  private Settings getMockSettings() {
    return new Settings() {
      @Override
      public IntroducedVarType getIntroducedVarType() {
        return getIntroduceVarType();
      }

      @Override
      public boolean isReplaceAllOccurrences() {
        return true;
      }

      @Override
      public String getVariableName() {
        return "foo";
      }

      @Override
      public String getVariableType() {
        return null;
      }
    };
  }
}
