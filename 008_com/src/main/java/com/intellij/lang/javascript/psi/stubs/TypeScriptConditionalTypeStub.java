package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType;
import com.intellij.psi.stubs.StubElement;

/**
 * The stub of a conditional type; its parts are the stubs of its written types.
 */
public interface TypeScriptConditionalTypeStub extends StubElement<TypeScriptConditionalType> {
}
