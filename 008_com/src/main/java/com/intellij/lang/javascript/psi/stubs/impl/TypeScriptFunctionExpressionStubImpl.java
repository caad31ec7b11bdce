/*
 * Stub for TypeScript function expressions that reuses the JS function expression stub data with
 * the element type fixed to the TypeScript variant. One constructor builds the stub from a PSI
 * element, and the other reads it from a stub stream. createPsi turns the stub back into a
 * stub-backed PSI element of that same type.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptFunctionExpressionStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

public class TypeScriptFunctionExpressionStubImpl extends JSFunctionExpressionStubImpl<TypeScriptFunctionExpression> implements TypeScriptFunctionExpressionStub {
  public TypeScriptFunctionExpressionStubImpl(TypeScriptFunctionExpression function, StubElement parent) {
    super(function, parent, JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION);
  }

  public TypeScriptFunctionExpressionStubImpl(final StubInputStream dataStream,
                                              final StubElement parentStub) throws IOException {
    super(dataStream, parentStub, JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION);
  }

  @Override
  public TypeScriptFunctionExpression createPsi() {
    return new TypeScriptFunctionExpressionImpl(this, JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION);
  }
}
