package com.intellij.lang.typescript.refactoring.extractMethod;

import com.intellij.lang.javascript.refactoring.extractMethod.JSExtractFunctionHandler;

/** Introduces a function in TypeScript; the scopes and their choice are JavaScript's. */
public class TypeScriptExtractFunctionHandler extends JSExtractFunctionHandler {
}
