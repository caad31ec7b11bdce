/*
 * Represents a type whose value is computed from a stretch of source text, kept as a Segment of
 * offsets into the source's file scope. The range is written after the superclass data when
 * serializing, and the stream constructor reads it back in the same order. Subclasses supply
 * evaluateType, the prefix and postfix for the short text form, and isElementAcceptable, which
 * findElementToProcess uses to map the range back to a PSI element. Non-simple type text,
 * assignability and substitute all go through evaluateType.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSEvaluableTypeBase extends JSSimpleTypeBaseImpl implements JSEvaluableType, JSCodeBasedType {
  protected final @NotNull Segment myRange;

  protected JSEvaluableTypeBase(@NotNull JSTypeSource source, @NotNull Segment range) {
    super(source);
    myRange = range;
  }

  protected JSEvaluableTypeBase(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The superclass constructor takes only the source, so the segment is the first thing read
    // here; this must match the order serialize writes in.
    myRange = JSTypeSerializer.readSegment(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeSegment(myRange, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (format == TypeTextFormat.SIMPLE) {
      Segment range = getSegment();
      // Shows the raw offsets without evaluating, so a range of 3 to 8 prints as prefix + "(3,8)"
      // + postfix.
      builder.append(getPrefix() + "(" + range.getStartOffset() + "," + range.getEndOffset() + ")" + getPostfix());
      return;
    }
    JSType evaluatedType = evaluateTypeRecursive();

    evaluatedType.buildTypeText(format, builder);
  }

  @NotNull
  private JSType evaluateTypeRecursive() {
    JSType evaluatedType = evaluateType();

    return evaluatedType.transformTypeHierarchy(new JSRecursiveExpandTransformer());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSType type = evaluateType();
    return type.isDirectlyAssignableType(elementType, processingContext);
  }

  protected @Nullable PsiElement findElementToProcess(@Nullable Segment range) {
    JSTypeSource source = getSource();
    PsiElement sourceElement = source.getSourceElement();

    // A missing or invalid source element means the range can no longer be mapped to PSI, so
    // nothing is returned.
    if (sourceElement == null || !sourceElement.isValid()) {
      return null;
    }

    PsiFile scope = source.getScope();
    if (scope == null) {
      return null;
    }

    PsiElement element = null;

    if (range != null) {
      // Tree loading is forced so that findElementAt can reach the leaf at the range start even
      // when AST loading is otherwise restricted.
      element = AstLoadingFilter.forceAllowTreeLoading(scope, () -> scope.findElementAt(range.getStartOffset()));
    }

    // walk up from the leaf at the range start while the element still starts there and fits in the range
    while (element != null && !(element instanceof PsiFile) && element.getTextRange().getStartOffset() == range.getStartOffset()) {
      // A parent's range always contains its child's, so once the end passes the range end no
      // ancestor can match.
      if (element.getTextRange().getEndOffset() > range.getEndOffset()) {
        break;
      }
      // For a range of 10 to 15, a leaf at 10 to 12 is skipped, and its parent at 10 to 15 is
      // returned if the subclass accepts it.
      if (element.getTextRange().getEndOffset() == range.getEndOffset() && isElementAcceptable(element)) {
        return element;
      }

      element = element.getParent();
    }

    return null;
  }

  protected abstract boolean isElementAcceptable(@NotNull PsiElement element);

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    // The cast relies on the caller having already checked that both types share this class.
    JSEvaluableTypeBase otherType = (JSEvaluableTypeBase) type;
    Segment segment = getSegment();
    Segment otherTypeSegment = otherType.getSegment();

    if (!segment.equals(otherTypeSegment)) return false;

    PsiFile lScope = getScope();
    if (lScope == null || !lScope.isValid()) return false;


    PsiFile rScope = type.getSource().getScope();
    if (rScope == null || !rScope.isValid()) return false;

    // The segments match, so the types are equivalent only when both file scopes are valid and the
    // PSI manager treats them as the same file.
    return lScope.getManager().areElementsEquivalent(lScope, rScope);
  }

  abstract public JSType evaluateType();

  protected abstract String getPrefix();

  protected abstract String getPostfix();

  public @NotNull Segment getSegment() {
    return myRange;
  }

  @Override
  public @NotNull JSType substitute() {
    return evaluateType();
  }
}
