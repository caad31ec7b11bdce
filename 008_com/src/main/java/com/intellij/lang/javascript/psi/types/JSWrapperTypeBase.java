/*
 * Defines a base for types that wrap another JS type and take their behaviour from it: visiting,
 * resolved hashing, assignability, equivalence and type text all go to getOriginalType().
 * Substitution drops the wrapper, while distribution keeps it unless the wrapped type changes.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSWrapperTypeBase extends JSTypeBaseImpl implements JSWrapperType {

  protected JSWrapperTypeBase(@NotNull JSTypeSource source) {
    super(source);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor typeVisitor) {
    getOriginalType().accept(typeVisitor);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Mixing in the concrete class makes two different wrapper classes around the same type hash
    // apart.
    return Objects.hash(getClass(), JSTypeResolvedHashCodeUtil.getResolvedHashCodeSafe(getOriginalType()));
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    return getOriginalType().isDirectlyAssignableType(type, context);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, final @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast assumes the argument has this same class, so equivalence reduces to comparing both
    // wrapped types.
    return getOriginalType().isEquivalentTo(((JSWrapperTypeBase)type).getOriginalType(), context, allowResolve);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Only the wrapped type's text is appended, so the wrapper adds nothing visible.
    builder.append(getOriginalType().getTypeText(format));
  }

  @Override
  public @NotNull JSType substitute() {
    JSType originalType = getOriginalType();
    return originalType;
  }

  /**
   * When distribution yields a new type, that type is returned without this wrapper around it.
   */
  public @NotNull JSType distributeType() {
    JSType originalType = getOriginalType();
    if (originalType instanceof JSDistributedType) {
      JSType afterType = ((JSDistributedType)originalType).distributeType();
      // keep this wrapper when distribution left the wrapped type unchanged
      return afterType == originalType ? this : afterType;
    }
    return this;
  }
}
