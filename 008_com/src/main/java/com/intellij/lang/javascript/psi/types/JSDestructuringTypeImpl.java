/*
 * Stands for the type of a variable bound by destructuring, worked out lazily when evaluateType is
 * called. If the source element is a variable, its resolved type is used directly. Otherwise an
 * element is looked up from the stored code range. When nothing resolves, an any type built from
 * the source is used instead. The base serialization uses the "#destr" prefix and an empty
 * postfix.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Class representing type of variable from destructuring assignment,
 * e.g. {@code let [a,b] = [5,"a"]}
 */
public final class JSDestructuringTypeImpl extends JSEvaluableTypeBase {

  /**
   * @param range - segment of the original code corresponding to the type
   */
  public JSDestructuringTypeImpl(@NotNull Segment range,
                                 @NotNull JSTypeSource source) {
    super(source, range);
  }

  JSDestructuringTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator stream) {
    super(source, stream);
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof JSVariable;
  }

  @NotNull
  private static JSType processElement(@NotNull PsiElement psiElement, @NotNull JSType defaultType) {
    JSType result = defaultType;
    // When resolution yields null, the given default is returned unchanged.
    JSType realType = JSResolveUtil.getElementJSType(psiElement, JSEvaluateContext.JSEvaluationPlace.DEFAULT);
    if (realType != null) {
      result = realType;
    }
    return result;
  }

  @Override
  public @NotNull JSType evaluateType() {
    JSTypeSource source = getSource();
    PsiElement element = source.getSourceElement();
    // This any type takes the source element and strictness. Both lookup paths fall back to it.
    JSAnyType anyType = JSAnyType.get(source.getSourceElement(), source.isStrict());
    if (element instanceof JSVariable) {
      return processElement(element, anyType);
    }

    // The element is found from the stored segment. If none is found, the result is the any type.
    PsiElement toProcess = findElementToProcess(getSegment());
    return toProcess == null ? anyType : processElement(toProcess, anyType);
  }

  @Override
  protected String getPrefix() {
    return "#destr";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The new source must be empty or have the same source element, because evaluation reads that
    // element.
    assert isEmptySource(source) || source.getSourceElement() == getSource().getSourceElement();
    return new JSDestructuringTypeImpl(myRange, source);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The hash is derived from the stored range, so types over the same range hash alike.
    Segment segment = getSegment();
    // For example, a range from 10 to 15 hashes to 31*10+15 = 325.
    return 31 * segment.getStartOffset() + segment.getEndOffset();
  }

  private static boolean isEmptySource(@NotNull JSTypeSource source) {
    // Compares by identity against the two empty source constants.
    return source == JSTypeSource.EMPTY || source == JSTypeSource.EMPTY_TS;
  }

}
