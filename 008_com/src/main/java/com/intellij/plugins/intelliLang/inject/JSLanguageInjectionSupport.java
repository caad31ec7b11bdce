/*
 * Connects JavaScript and its dialects to the language-injection framework under the id "js".
 * findCommentInjection turns a language comment into a JSInjection, and removeInjectionInPlace
 * uses that result to delete the comment through an undoable configuration change.
 * addInjectionInPlace only stores a callback; running it invokes getAddCommentAction, which
 * inserts a "//language=ID" comment above the statement or property chosen by findCommentOwner.
 * The same edit then removes the temporary injections from every part of the string concatenation.
 */
package com.intellij.plugins.intelliLang.inject;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSInjectionController;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.patterns.JSPatterns;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.util.Ref;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.intellij.plugins.intelliLang.Configuration;
import org.intellij.plugins.intelliLang.inject.AbstractLanguageInjectionSupport;
import org.intellij.plugins.intelliLang.inject.InjectLanguageAction;
import org.intellij.plugins.intelliLang.inject.InjectorUtils;
import org.intellij.plugins.intelliLang.inject.LanguageInjectionSupport;
import org.intellij.plugins.intelliLang.inject.TemporaryPlacesRegistry;
import org.intellij.plugins.intelliLang.inject.config.BaseInjection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageInjectionSupport extends AbstractLanguageInjectionSupport {

  public static final String SUPPORT_ID = "js";

  @NotNull
  @Override
  public String getId() {
    return SUPPORT_ID;
  }

  @NotNull
  @Override
  public Class[] getPatternClasses() {
    return new Class[] {JSPatterns.class, XmlPatterns.class};
  }

  @Override
  public boolean isApplicableTo(PsiLanguageInjectionHost host) {
    Language l = host.getLanguage();
    // Accepts the base JavaScript language and any JSLanguageDialect.
    return l == JavascriptLanguage.INSTANCE || l instanceof JSLanguageDialect;
  }

  @Override
  public String getHelpId() {
    return "reference.settings.language.injection.generic.javascript";
  }

  @Override
  public boolean addInjectionInPlace(Language language, PsiLanguageInjectionHost psiElement) {
    // Returns false on every path. When a comment owner exists, its only effect is to attach a
    // callback to the host under FIX_KEY.
    if (!psiElement.isValidHost()) return false;
    PsiElement commentOwner = findCommentOwner(psiElement);
    if (commentOwner == null) return false;
    // The callback builds the comment action for the host it receives, using the language captured
    // here. It returns true only when that action existed and was run.
    psiElement.putUserData(InjectLanguageAction.FIX_KEY, host -> {
      Runnable action = getAddCommentAction((PsiLanguageInjectionHost)host, language.getID());
      if (action == null) return false;
      action.run();
      return true;
    });
    return false;
  }

  @Nullable
  Runnable getAddCommentAction(@NotNull PsiLanguageInjectionHost host, @NotNull String languageID) {
    if (!host.isValidHost()) return null;
    // The concatenation parts are gathered from the top element now, so every piece of an
    // expression such as 'a' + 'b' loses its temporary injection once the comment is written.
    List<JSLiteralExpression> concatenationParts = JSInjectionController.getConcatenationParts(JSInjectionController.getTopElement(host));
    TemporaryPlacesRegistry temporaryPlaceRegistry = TemporaryPlacesRegistry.getInstance(host.getProject());

    LanguageInjectionSupport tempInjectionSupport = temporaryPlaceRegistry.getLanguageInjectionSupport();

    PsiElement commentOwner = findCommentOwner(host);
    // With no enclosing statement or property there is no place for the comment, so no action is
    // returned.
    if (commentOwner == null) return null;

    // Nothing is edited until the returned Runnable runs; the edits are then wrapped in a write
    // command on the host's file.
    return () -> WriteCommandAction.writeCommandAction(host.getProject(), host.getContainingFile()).run(
      () -> {
        PsiElement prevSibling = commentOwner.getPrevSibling();
        // Unless whitespace containing a newline already comes before the owner, a newline is
        // inserted first, so the comment starts on its own line.
        boolean startsOnNewLine = prevSibling instanceof PsiWhiteSpace && prevSibling.textContains('\n');
        if (!startsOnNewLine) {
          JSChangeUtil.addWs(commentOwner.getParent().getNode(), commentOwner.getNode(), "\n");
        }
        String prefix = JSCodeStyleSettings.getLineCommentPrefix(commentOwner);
        // The code-style prefix sits between "//" and "language=". With a one-space prefix and ID
        // "SQL", the text is "// language=SQL".
        PsiComment comment = createPsiFromText(host, "//" + prefix + "language=" + languageID);
        commentOwner.getParent().addBefore(comment, commentOwner);

        for (JSLiteralExpression part : concatenationParts) {
          tempInjectionSupport.removeInjection(part);
        }
      });
  }

  @Override
  public boolean useDefaultCommentInjector() {
    return false;
  }

  @Override
  @Nullable
  public JSInjection findCommentInjection(@NotNull PsiElement host, @Nullable Ref<PsiElement> commentRef) {
    // A null commentRef is swapped for a throwaway Ref, so the lookup below always has somewhere
    // to store the comment.
    commentRef = ObjectUtils.coalesce(commentRef, new Ref<>());
    // A host that lies inside another injection host gets no comment injection.
    if (PsiTreeUtil.getParentOfType(host, PsiLanguageInjectionHost.class) != null) {
      return null;
    }
    InjectorUtils.CommentInjectionData data = InjectorUtils.findCommentInjectionData(host, false, commentRef);
    if (data == null) return null;
    JSInjection injection = new JSInjection("comment");
    injection.setPrefix(data.getPrefix());
    injection.setSuffix(data.getSuffix());
    injection.setInjectedLanguageId(data.getInjectedLanguageId());
    injection.setDisplayName(data.getDisplayName());
    // A missing "format" value counts as true. Because Boolean.parseBoolean is used, any value
    // other than "true" (ignoring case), such as "no", makes the injection non-reformattable.
    injection.setCanReformat(Boolean.parseBoolean(data.getValues().getOrDefault("format", "true")));
    return injection;
  }

  @Override
  public boolean removeInjectionInPlace(PsiLanguageInjectionHost psiElement) {
    Configuration configuration = Configuration.getProjectInstance(psiElement.getProject());
    Ref<PsiElement> commentRef = new Ref<>();
    BaseInjection injection = findCommentInjection(psiElement, commentRef);
    if (injection == null) return false;
    // Passes no new injections, the found injection as the one to drop, and the comment element as
    // the text to delete; the last list is empty if no comment was recorded.
    configuration
      .replaceInjectionsWithUndo(psiElement.getProject(), psiElement.getContainingFile(), ContainerUtil.emptyList(),
                                 ContainerUtil.list(injection), ContainerUtil.createMaybeSingletonList(commentRef.get()));
    return true;
  }

  @Nullable
  private PsiElement findCommentOwner(@NotNull PsiLanguageInjectionHost injectionHost) {
    PsiElement topElement = JSInjectionController.getTopElement(injectionHost);
    // Looks strictly above the top element of the concatenation for the nearest JSSourceElement or
    // JSProperty; the comment is placed before that element.
    return PsiTreeUtil.getParentOfType(topElement, JSSourceElement.class, JSProperty.class);
  }


  @NotNull
  private static PsiComment createPsiFromText(@NotNull PsiLanguageInjectionHost context, @NotNull String comment) {
    // The comment text is parsed in the host's own dialect. assertNotNull fails if parsing gives
    // no node, and getPsi expects the root to be a PsiComment.
    ASTNode commentNode = JSChangeUtil.createJSTreeFromText(context.getProject(), comment, DialectDetector.languageDialectOfElement(context));
    return ObjectUtils.assertNotNull(commentNode).getPsi(PsiComment.class);
  }

  @NotNull
  public static JSLanguageInjectionSupport getInstance() {
    // Finds the registered support by "js"; assertNotNull fails if none is registered.
    return (JSLanguageInjectionSupport)ObjectUtils.assertNotNull(InjectorUtils.findInjectionSupport(SUPPORT_ID));
  }
}
