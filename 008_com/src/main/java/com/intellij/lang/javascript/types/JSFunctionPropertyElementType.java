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

  @Override
  public JSFunctionStub<?> createStub(@NotNull JSFunction psi, com.intellij.psi.stubs.StubElement parentStub) {
    // Stubs of these methods are PropertyStubs, so code can tell them apart with instanceof
    // ES6FunctionPropertyStub.
    return new PropertyStub(psi, parentStub, this);
  }

  @Override
  public JSFunctionStub<?> deserialize(@NotNull com.intellij.psi.stubs.StubInputStream dataStream, com.intellij.psi.stubs.StubElement parentStub)
    throws java.io.IOException {
    // This must make the same class as createStub, or stubs read back from storage would lose the
    // ES6FunctionPropertyStub marker.
    return new PropertyStub(dataStream, parentStub, this);
  }

  /** The stub of a method of an object literal. */
  private static final class PropertyStub extends com.intellij.lang.javascript.psi.stubs.impl.JSFunctionStubImpl<JSFunction>
    implements com.intellij.lang.ecmascript6.psi.stubs.ES6FunctionPropertyStub {
    /**
     * This adds no data, so its stored form is exactly that of JSFunctionStubImpl.
     */
    PropertyStub(@NotNull JSFunction function, com.intellij.psi.stubs.StubElement parent, @NotNull JSFunctionElementType elementType) {
      super(function, parent, elementType);
    }

    PropertyStub(@NotNull com.intellij.psi.stubs.StubInputStream dataStream, com.intellij.psi.stubs.StubElement parent,
                 @NotNull JSFunctionElementType elementType) throws java.io.IOException {
      super(dataStream, parent, elementType);
    }
  }
}
