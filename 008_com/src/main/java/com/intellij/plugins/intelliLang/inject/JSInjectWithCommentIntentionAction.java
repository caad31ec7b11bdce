/*
 * Offers an editor intention for a JavaScript string literal whose text at the caret already holds
 * an injected language: it writes a "//language=ID" line comment above the enclosing statement or
 * property. Both isAvailable and invoke take the host as the element's direct parent and find the
 * injected file at the caret offset. Both then ask JSLanguageInjectionSupport.getAddCommentAction
 * to build the edit. isAvailable also requires that the host has no language comment yet and that
 * the injected file is not reformattable.
 */
package com.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.inject.JSFormattableInjectionUtil;
import com.intellij.lang.javascript.intentions.JavaScriptIntention;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSInjectWithCommentIntentionAction extends JavaScriptIntention {

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.inject.with.comment.intention.family.name");
  }

  @Override
  @NotNull
  public String getText() {
    // The menu text is the same localized string as the family name.
    return getFamilyName();
  }


  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PsiLanguageInjectionHost host = getInjectionHost(element);
    // The superclass check runs first. host is null when the parent is not an injection host or is
    // a regular-expression literal, and then the intention is hidden.
    if (!super.isAvailable(project, editor, element) || host == null) return false;
    int caretOffset = editor.getCaretModel().getOffset();
    // The injected language is read from the file found at the caret offset; with no injected file
    // there is no language ID to write.
    PsiFile injected = InjectedLanguageUtil.findInjectedPsiNoCommit(element.getContainingFile(), caretOffset);
    if (injected == null) return false;
    Language lang = injected.getLanguage();

    JSLanguageInjectionSupport support = JSLanguageInjectionSupport.getInstance();
    // A comment can be offered only if none is present (findCommentInjection returns null) and a
    // place exists for it (getAddCommentAction returns non-null, which needs a valid host with a
    // statement or property ancestor).
    boolean isInjection = support.findCommentInjection(host, new Ref<>()) == null
                          && support.getAddCommentAction(host, lang.getID()) != null;
    boolean reformatInjection = JSFormattableInjectionUtil.isReformattableInjectedPsi(injected);

    // Injected code that is marked reformattable excludes the intention, even when a comment could
    // be added.
    return isInjection && !reformatInjection;
  }

  @Nullable
  private static PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    if (!(parent instanceof PsiLanguageInjectionHost)) return null;
    // Only the immediate parent is examined, so an element nested deeper inside a host is never
    // matched.
    if (parent instanceof JSLiteralExpression && ((JSLiteralExpression)parent).isRegExpLiteral()) return null;
    return (PsiLanguageInjectionHost)parent;
  }

  /**
   * Host and injected file are worked out again here instead of reusing isAvailable's results; any
   * missing piece ends the call with no change.
   */
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    int caretOffset = editor.getCaretModel().getOffset();
    PsiLanguageInjectionHost host = getInjectionHost(element);
    PsiElement injectedPsi = InjectedLanguageUtil.findInjectedPsiNoCommit(element.getContainingFile(), caretOffset);
    JSLanguageInjectionSupport support = JSLanguageInjectionSupport.getInstance();
    if (host == null || injectedPsi == null) return;
    Runnable action = support.getAddCommentAction(host, injectedPsi.getLanguage().getID());
    if (action == null) return;
    // Running the action carries out the write command that inserts the comment and clears the
    // temporary injections.
    action.run();
  }
}
