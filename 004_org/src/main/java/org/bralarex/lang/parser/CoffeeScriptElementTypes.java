package org.bralarex.lang.parser;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.psi.tree.IElementType;

/** The elements of a CoffeeScript tree that are JavaScript's: CoffeeScript's expressions are the JavaScript core's. */
public interface CoffeeScriptElementTypes {
  /**
   * Reusing the JavaScript core's element types lets JavaScript's resolve, inspections and stubs
   * work on CoffeeScript trees unchanged.
   */
  IElementType BINARY_EXPRESSION = JSElementTypes.BINARY_EXPRESSION;
  IElementType PREFIX_EXPRESSION = JSElementTypes.PREFIX_EXPRESSION;
  IElementType POSTFIX_EXPRESSION = JSElementTypes.POSTFIX_EXPRESSION;
  IElementType ASSIGN_EXPRESSION = JSStubElementTypes.ASSIGNMENT_EXPRESSION;
  /**
   * A braced object and a brace-less one ("a: 1, b: 2") both get this type.
   */
  IElementType OBJECT = JSStubElementTypes.OBJECT_LITERAL_EXPRESSION;
  /** A property of an object (name: value); its function value may hold implicit properties (CoffeeScriptUtil). */
  IElementType PROPERTY = new com.intellij.lang.javascript.types.JSPropertyElementType("PROPERTY", org.bralarex.lang.psi.impl.CoffeeScriptPropertyImpl::new);
  /** A parameter of a function: an @-parameter is an instance member (CoffeeScriptParameterImpl). */
  IElementType PARAMETER = new com.intellij.lang.javascript.types.JSParameterElementType("PARAMETER", org.bralarex.lang.psi.impl.CoffeeScriptParameterImpl::new);
  /** A class: CoffeeScript's own (a class ending a function body is returned, not a local). */
  IElementType CLASS_EXPRESSION = new com.intellij.lang.javascript.types.JSClassElementTypeBase("CLASS", org.bralarex.lang.psi.impl.CoffeeScriptClassImpl::new,
                                                                                     org.bralarex.lang.psi.impl.CoffeeScriptClassImpl::new);
  /** A loop over a list or an object ("for ... in/of ..."): its variables are the loop's. */
  IElementType FOR_STATEMENT = new com.intellij.lang.javascript.JSElementType("FOR_IN_STATEMENT", org.bralarex.lang.psi.impl.CoffeeScriptForStatementImpl::new);
  /** A heredoc without interpolations: a literal that hosts injected languages (the SQL injector's). */
  IElementType HEREDOC_LITERAL = new com.intellij.lang.javascript.types.JSExpressionElementType("HEREDOC_LITERAL", org.bralarex.lang.psi.CoffeeScriptHeredocLiteral::new);
}
