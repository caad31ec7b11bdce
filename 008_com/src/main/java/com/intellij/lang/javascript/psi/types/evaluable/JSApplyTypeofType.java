package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The static side ("typeof") of a type known only after evaluation, such as a type parameter used as a constructor.
 */
public final class JSApplyTypeofType extends JSApplyTypeBase {
  public JSApplyTypeofType(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    super(baseType, source);
  }

  public JSApplyTypeofType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @NotNull
  @Override
  protected JSApplyTypeBase create(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    // The base class calls this to rebuild this kind with a new base type or source.
    return new JSApplyTypeofType(baseType, source);
  }

  @NotNull
  @Override
  public JSType substitute() {
    JSType base = myType.substitute();
    // A namespace is switched to its static context, so members resolve on the constructor itself,
    // as typeof does. Any other substituted type is returned unchanged.
    return base instanceof JSNamespace ? JSNamedTypeFactory.copyWithJSContext((JSNamespace)base, JSContext.STATIC) : base;
  }
}
