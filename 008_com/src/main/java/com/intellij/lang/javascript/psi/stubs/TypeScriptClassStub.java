package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;

/**
 * The stub of a TypeScript class: found by its qualified name in the class index.
 */
public interface TypeScriptClassStub extends JSClassStub<TypeScriptClass> {
}
