/*
 * Marks an apply-call type as a new expression and overrides both copy paths so copies stay
 * JSApplyNewType. Substitution is skipped when the base type is a generic parameter.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JSApplyNewType extends JSApplyCallType implements JSCodeBasedType {
  public JSApplyNewType(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    super(baseType, source);
  }
  public JSApplyNewType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }
  public JSApplyNewType(@NotNull JSType baseType, @NotNull List<JSType> argumentTypes, @NotNull JSTypeSource source) {
    super(baseType, argumentTypes, source);
  }

  @Override
  public boolean isNewExpression() {
    return true;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Without this override the parent would copy into a plain JSApplyCallType, and
    // isNewExpression would no longer return true.
    return new JSApplyNewType(getBaseType(), getArgumentTypes(false), source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<JSType, JSType> childTransform) {
    JSType newBaseType = childTransform.fun(getBaseType());
    List<JSType> newArguments = ContainerUtil.map(getArgumentTypes(false), childTransform);
    return new JSApplyNewType(newBaseType, newArguments, getSource());
  }

  @Override
  public @NotNull JSType substitute() {
    JSType baseType = getBaseType();
    // A generic parameter as the base is returned unevaluated, so it bypasses the cached
    // evaluation in the base class.
    if (baseType instanceof JSGenericParameterImpl) {
      return this;
    }
    return super.substitute();
  }
}
