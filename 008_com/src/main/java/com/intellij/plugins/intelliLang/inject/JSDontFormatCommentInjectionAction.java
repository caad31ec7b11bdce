/*
 * Provides an intention that switches off reformatting for code injected through a language
 * comment. It finds the comment injection that covers the caret and rewrites its comment to end
 * with `format=false`. It then swaps the stored injection for a copy whose reformat flag is
 * cleared, through an undoable configuration change. The intention is offered only while that
 * injection still allows reformatting, so applying it hides it at the same place.
 */
package com.intellij.plugins.intelliLang.inject;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.inject.JSFormattableInjectionUtil;
import com.intellij.lang.javascript.intentions.JavaScriptIntention;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.intellij.plugins.intelliLang.Configuration;
import org.intellij.plugins.intelliLang.inject.LanguageInjectionSupport;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDontFormatCommentInjectionAction extends JavaScriptIntention {
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.inject.dont.format.intention.text");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    final Pair<JSInjection, PsiElement> pair = getCommentInjection(editor, element);
    // The lookup returns null when the caret is outside a formattable comment injection, and then
    // the intention is hidden.
    return pair != null && pair.first.canReformat();
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<JSInjection, PsiElement> pair = getCommentInjection(editor, element);
    if (pair == null) {
      return;
    }
    JSInjection injection = pair.first;
    // The copy carries the new reformat flag, so the original object stays unchanged and can be
    // named as the entry to remove.
    JSInjection changed = injection.copy();
    changed.setCanReformat(false);
    // `pair.second` is the comment element found during lookup. It is replaced in the tree before
    // the configuration swap.
    pair.second.replace(createCommentFromText(element, getCommentText(injection, element)));
    // The first list is added, the second removed, and the third is empty. All of this goes
    // through the undo-aware API, so one undo reverts the configuration change.
    Configuration.getProjectInstance(project).replaceInjectionsWithUndo(project, element.getContainingFile(),
                                                                        ContainerUtil.list(changed), //add
                                                                        ContainerUtil.list(injection), //remove
                                                                        ContainerUtil.list());
  }

  @NotNull
  private static String getCommentText(@NotNull JSInjection injection, @NotNull PsiElement context) {
    // The text is rebuilt from the injection's fields, not edited from the old comment. Example:
    // with a one-space line prefix, language id `X` and prefix `a`, the result is `// language=X
    // prefix=a format=false`.
    String linePrefix = JSCodeStyleSettings.getLineCommentPrefix(context);
    StringBuilder commentText = new StringBuilder("//" + linePrefix + "language=" + injection.getInjectedLanguageId());
    // An empty or null prefix or suffix is left out entirely instead of written as an empty key.
    if (!StringUtil.isEmpty(injection.getPrefix())) {
      commentText.append(" prefix=").append(injection.getPrefix());
    }
    if (!StringUtil.isEmpty(injection.getSuffix())) {
      commentText.append(" suffix=").append(injection.getSuffix());
    }
    commentText.append(" format=false");
    return commentText.toString();
  }

  @Nullable
  private static Pair<JSInjection, PsiElement> getCommentInjection(Editor editor, @NotNull PsiElement element) {
    // The injected file is looked up at the caret offset, while the host is taken from the
    // element's parent. Both must be present for the intention to apply.
    int offset = editor.getCaretModel().getOffset();
    PsiLanguageInjectionHost host = getInjectionHost(element);
    PsiFile injected = InjectedLanguageUtil.findInjectedPsiNoCommit(element.getContainingFile(), offset);
    if (injected == null || host == null || !JSFormattableInjectionUtil.hostContainsFormattableInjection(host)) {
      return null;
    }
    // The injected file records which support created it. Only injections made by the JavaScript
    // support are handled here.
    JSLanguageInjectionSupport support = ObjectUtils.tryCast(injected.getUserData(LanguageInjectionSupport.INJECTOR_SUPPORT), JSLanguageInjectionSupport.class);
    if (support == null) {
      return null;
    }
    Ref<PsiElement> charRef = new Ref<PsiElement>();
    // `charRef` is filled with the comment element that declares the injection. A found injection
    // with no comment element still returns null, because there would be nothing to replace.
    JSInjection injection = support.findCommentInjection(host, charRef);
    if (injection == null || charRef.isNull()) {
      return null;
    }
    return Pair.create(injection, charRef.get());
  }

  @Nullable
  private static PsiLanguageInjectionHost getInjectionHost(@NotNull PsiElement element) {
    // Only the direct parent is checked, so the caret element must be a leaf directly inside the
    // literal.
    PsiElement host = element.getParent();
    return host instanceof PsiLanguageInjectionHost ? (PsiLanguageInjectionHost)host : null;
  }

  @NotNull
  private static PsiElement createCommentFromText(@NotNull PsiElement element, String commentText) {
    // The comment is parsed in the same JavaScript dialect as the element. The assertion fails if
    // parsing produces no tree.
    ASTNode commentAst = JSChangeUtil.createJSTreeFromText(element.getProject(), commentText,
                                                           DialectDetector.languageDialectOfElement(element));
    return ObjectUtils.assertNotNull(commentAst).getPsi(PsiComment.class);
  }
}
