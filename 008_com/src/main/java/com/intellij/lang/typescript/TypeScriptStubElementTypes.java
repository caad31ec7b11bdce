package com.intellij.lang.typescript;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.types.JSQualifiedStubElementType;

/**
 * The node types of TypeScript that have stubs (besides the declarations in JSStubElementTypes).
 */
public interface TypeScriptStubElementTypes {
  /** A module made of a file's declarations ("declare module" merged into the file's own). */
  JSQualifiedStubElementType<?> IMPLICIT_MODULE =
    new JSQualifiedStubElementType<>("IMPLICIT_MODULE", false, TypeScriptModuleImpl::new, TypeScriptModuleImpl::new);
}
