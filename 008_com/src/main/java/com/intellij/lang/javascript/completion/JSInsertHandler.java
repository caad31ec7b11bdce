package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inserts a completed JavaScript name: a function (or a property holding one) gets the call's parentheses, the caret inside them
 * when it takes parameters and after them when not.
 */
public class JSInsertHandler implements InsertHandler<LookupElement> {
  /**
   * Shared instance; pushVariants gives it to every builder that has no insert handler.
   */
  public static final JSInsertHandler DEFAULT = new JSInsertHandler();

  /** Kept on an item that stands for functions whose element is not known: whether their parentheses take the caret. */
  public static final Key<ForcedCompleteFunctionType> FORCED_COMPLETE_FUNCTION = Key.create("js.forced.complete.function");

  /**
   * EMPTY_PARAMETERS puts the caret after "()", WITH_PARAMETERS between the parentheses.
   */
  public enum ForcedCompleteFunctionType { EMPTY_PARAMETERS, WITH_PARAMETERS }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    ForcedCompleteFunctionType forced = item.getUserData(FORCED_COMPLETE_FUNCTION);
    if (forced != null) {
      // Forced items still get parentheses only at a call place, which is found from the document.
      if (!isCallPlace(context, null)) return;
      insertBracesIfNeed(context, forced == ForcedCompleteFunctionType.EMPTY_PARAMETERS ? 2 : 1);
      return;
    }
    PsiElement element = item.getPsiElement();
    // Items with no element get no parentheses.
    if (element != null) insertBracesIfNeed(context, element, null);
  }

  /** Adds the call's parentheses after the inserted name where the element is a function called there. */
  public static void insertBracesIfNeed(@NotNull InsertionContext context, @NotNull PsiElement element, @Nullable PsiElement place) {
    JSFunctionItem function = element instanceof JSFunctionItem ? (JSFunctionItem)element : JSPsiImplUtils.getPossibleFunction(element);
    // Getters and setters are read as properties, so they are never called.
    if (function == null || function.isGetProperty() || function.isSetProperty()) return;
    if (!isCallPlace(context, place)) return;
    // Example: "foo" inserted ending at offset 10 becomes "foo()". The caret goes to 12 when foo
    // takes no parameters and to 11 when it does.
    insertBracesIfNeed(context, function.getParameters().length == 0 ? 2 : 1);
  }

  /**
   * Adds "()" at the end of the inserted name unless a "(" follows already, and puts the caret toMoveCaret characters after the
   * name (1: inside the parentheses, 2: after them).
   */
  public static void insertBracesIfNeed(@NotNull InsertionContext context, int toMoveCaret) {
    Document document = context.getDocument();
    int tail = context.getTailOffset();
    CharSequence text = document.getCharsSequence();
    // A "(" directly after the name (no whitespace skipped) is reused. The caret goes inside it
    // and nothing is inserted.
    if (tail < text.length() && text.charAt(tail) == '(') {
      context.getEditor().getCaretModel().moveToOffset(tail + 1);
      return;
    }
    document.insertString(tail, "()");
    // The tail moves past "()" so that what runs after this inserts behind the parentheses.
    context.setTailOffset(tail + 2);
    context.getEditor().getCaretModel().moveToOffset(tail + toMoveCaret);
    context.commitDocument();
  }

  /** A reference in code that is not already called, imported, exported, a type or a comment. */
  private static boolean isCallPlace(@NotNull InsertionContext context, @Nullable PsiElement place) {
    if (place == null) {
      // The document is committed first so that the tree the leaf is looked up in holds the
      // inserted name.
      context.commitDocument();
      PsiElement leaf = context.getFile().findElementAt(context.getStartOffset());
      place = leaf == null ? null : leaf.getParent();
    }
    // Also checks the place itself: inside a comment or an import/export specifier nothing is
    // added.
    if (place == null || PsiTreeUtil.getNonStrictParentOfType(place, PsiComment.class, ES6ImportExportSpecifier.class) != null) return false;
    if (!(place instanceof JSReferenceExpression)) return false;
    // A name used as a type is not called.
    if (JSResolveUtil.isExprInTypeContext((JSReferenceExpression)place)) return false;
    PsiElement parent = place.getParent();
    // No parentheses after "new", nor where the name is already called with an argument list that
    // has text. An argument list of length zero still counts as a call place.
    return !(parent instanceof JSNewExpression) && !(parent instanceof JSCallExpression && ((JSCallExpression)parent).getMethodExpression() == place &&
                                                    ((JSCallExpression)parent).getArgumentList() != null &&
                                                    ((JSCallExpression)parent).getArgumentList().getTextLength() > 0);
  }
}
