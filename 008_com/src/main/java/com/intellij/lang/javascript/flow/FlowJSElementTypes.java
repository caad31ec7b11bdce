package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionSignatureImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeImpl;
import com.intellij.lang.javascript.psi.impl.JSStatementImpl;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.tree.IElementType;

/**
 * The node types of Flow's own declarations and types.
 */
public interface FlowJSElementTypes {
  /** "declare function f(x: T): R;" */
  IElementType FUNCTION_SIGNATURE = new JSElementType("FLOW_FUNCTION_SIGNATURE", TypeScriptFunctionSignatureImpl::new);
  /**
   * Reuses TypeScript's node type, so code matching TypeScript function types matches Flow's too.
   */
  IElementType FUNCTION_TYPE = TypeScriptElementTypes.FUNCTION_TYPE;
  /** "declare module "m" { ... }" */
  IElementType MODULE = new JSElementType("FLOW_MODULE", JSStatementImpl::new);
  /** The maybe type "?T". */
  IElementType NULLABLE_TYPE = new JSElementType("FLOW_NULLABLE_TYPE", TypeScriptTypeImpl::new);
}
