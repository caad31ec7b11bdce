package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;

/**
 * The stub of a TypeScript namespace or module declaration.
 */
public interface TypeScriptModuleStub extends JSQualifiedStub<TypeScriptModule> {
}
