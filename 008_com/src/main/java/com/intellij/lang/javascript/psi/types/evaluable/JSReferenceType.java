package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * The type of an unqualified name as written at the source element (recorded while indexing): evaluated as the type of
 * the declarations the name resolves to there.
 */
public final class JSReferenceType extends JSEvaluableOnlyTypeBase implements JSTypeWithDeclarations {
  @NotNull private final String myReferencedName;

  public JSReferenceType(@NotNull String referencedName, @NotNull JSTypeSource source) {
    super(source);
    myReferencedName = referencedName;
  }

  public JSReferenceType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Only the name is stored. The element it is resolved from comes from the source.
    myReferencedName = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myReferencedName, outputStream);
  }

  @NotNull
  public String getReferencedName() {
    return myReferencedName;
  }

  /**
   * The declarations the name resolves to in the scopes around the source element.
   */
  @NotNull
  @Override
  public Collection<PsiElement> getDeclarations() {
    PsiElement sourceElement = getSourceElement();
    // The source element may have been removed by an edit. The name then resolves to nothing
    // instead of failing.
    if (sourceElement == null || !sourceElement.isValid()) return Collections.emptyList();
    return JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(myReferencedName, sourceElement);
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSReferenceType(myReferencedName, source);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // The same name may resolve differently at different places. That is why the source element is
    // part of both the hash and the equivalence.
    return Objects.hash(getClass(), myReferencedName, getSourceElement());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType that, @Nullable ProcessingContext context, boolean strictFunction) {
    return myReferencedName.equals(((JSReferenceType)that).myReferencedName) && Objects.equals(getSourceElement(), that.getSourceElement());
  }
}
