package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSClassStub;
import com.intellij.psi.stubs.IStubElementType;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a TypeScript class's node.
 */
@SuppressWarnings("rawtypes")
public class TypeScriptClassElementType extends JSClassElementTypeBase {
  public TypeScriptClassElementType(@NotNull String debugName,
                                    @NotNull Function<ASTNode, ? extends JSClass> nodeFactory,
                                    @NotNull BiFunction<JSClassStub, IStubElementType, ? extends JSClass> stubFactory) {
    super(debugName, nodeFactory, stubFactory);
  }
}
