package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The type of an expression a function returns, recorded while indexing by the expression's range in the file:
 * evaluated as the type of that expression.
 */
public final class JSReturnedExpressionType extends JSEvaluableOnlyTypeBase {
  @NotNull private final Segment myRange;

  public JSReturnedExpressionType(@NotNull JSTypeSource source, @NotNull Segment range) {
    super(source);
    myRange = range;
  }

  public JSReturnedExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Start and end offsets only. They point to the right text only while the file is unchanged.
    myRange = JSTypeSerializer.readSegment(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeSegment(myRange, outputStream);
  }

  /**
   * The expression exactly at the recorded range of the source's file; null when the file changed so that there is none.
   */
  @Nullable
  public JSExpression findAssociatedExpression() {
    PsiFile scope = getScope();
    // With no file, or one no longer valid, the result is null and no lookup is made.
    if (scope == null || !scope.isValid()) return null;
    // The lookup needs the syntax tree, so tree loading is allowed explicitly even where it is
    // otherwise filtered.
    return AstLoadingFilter.forceAllowTreeLoading(scope, () ->
      PsiTreeUtil.findElementOfClassAtRange(scope, myRange.getStartOffset(), myRange.getEndOffset(), JSExpression.class));
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSReturnedExpressionType(source, myRange);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The offsets are relative to the file, so the file is part of the identity. Equal ranges in
    // different files are different types.
    return Objects.hash(getClass(), myRange.getStartOffset(), myRange.getEndOffset(), getScope());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    JSReturnedExpressionType other = (JSReturnedExpressionType)that;
    return myRange.getStartOffset() == other.myRange.getStartOffset() && myRange.getEndOffset() == other.myRange.getEndOffset() &&
           Objects.equals(getScope(), other.getScope());
  }
}
