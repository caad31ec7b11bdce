/*
 * Wraps a function type for signature choosing, taking its generic declaration count from
 * TypeScriptJSFunctionTypeImpl or 0 otherwise, with UNKNOWN overload priority and a null last
 * argument.
 */
package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl

internal object JSTypeSignatureChooserToFunctionTypeWithKindClosure2 : (JSFunctionType) -> JSTypeSignatureChooser.FunctionTypeWithKind {
  override fun invoke(it: JSFunctionType): JSTypeSignatureChooser.FunctionTypeWithKind {
    return JSTypeSignatureChooser.FunctionTypeWithKind(it, if (it is TypeScriptJSFunctionTypeImpl) it.genericDeclarations.size else 0,
                                                       OverloadPriority.UNKNOWN, null)
  }
}
