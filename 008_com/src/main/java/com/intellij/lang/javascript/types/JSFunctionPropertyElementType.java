package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStub;
import com.intellij.psi.stubs.IStubElementType;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a method or accessor of an object literal.
 */
@SuppressWarnings("rawtypes")
public class JSFunctionPropertyElementType extends JSFunctionElementType {
  public JSFunctionPropertyElementType(@NotNull String debugName,
                                       @NotNull Function<ASTNode, ? extends JSFunction> nodeFactory,
                                       @NotNull BiFunction<JSFunctionStub, IStubElementType, ? extends JSFunction> stubFactory) {
    super(debugName, nodeFactory, stubFactory);
  }
}
