// Stand-in for the IDE's Python plug-in: the node types of Python's tree and the element class of each.
package com.jetbrains.python;

import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.impl.*;
import com.jetbrains.python.psi.stubs.PyDecoratorStubElementType;
import com.jetbrains.python.psi.stubs.PyFileElementType;

public final class PyElementTypes {
  private PyElementTypes() { }

  public static final PyFileElementType FILE = new PyFileElementType();

  public static final PyElementType STATEMENT_LIST = new PyElementType("STATEMENT_LIST", PyStatementListImpl::new);
  public static final PyElementType EXPRESSION_STATEMENT = new PyElementType("EXPRESSION_STATEMENT", PyExpressionStatementImpl::new);
  public static final PyElementType ASSIGNMENT_STATEMENT = new PyElementType("ASSIGNMENT_STATEMENT", PyAssignmentStatementImpl::new);
  /**
   * Statements without their own class here build a plain PyStatementImpl, and most expressions a
   * plain PyExpressionImpl, unlike the Python plug-in, where each has its own class
   * (PyIfStatementImpl, PyBinaryExpressionImpl, ...).
   */
  public static final PyElementType AUG_ASSIGNMENT_STATEMENT = new PyElementType("AUG_ASSIGNMENT_STATEMENT", PyStatementImpl::new);
  public static final PyElementType TYPE_DECLARATION_STATEMENT = new PyElementType("TYPE_DECLARATION_STATEMENT", PyStatementImpl::new);
  public static final PyElementType IMPORT_STATEMENT = new PyElementType("IMPORT_STATEMENT", PyImportStatementImpl::new);
  public static final PyElementType FROM_IMPORT_STATEMENT = new PyElementType("FROM_IMPORT_STATEMENT", PyFromImportStatementImpl::new);
  public static final PyElementType IMPORT_ELEMENT = new PyElementType("IMPORT_ELEMENT", PyImportElementImpl::new);
  public static final PyElementType STAR_IMPORT_ELEMENT = new PyElementType("STAR_IMPORT_ELEMENT", PyStarImportElementImpl::new);
  /**
   * Functions and classes are plain element types here, so they have no stubs, unlike the Python
   * plug-in, where they are stub element types.
   */
  public static final PyElementType FUNCTION_DECLARATION = new PyElementType("FUNCTION_DECLARATION", PyFunctionImpl::new);
  public static final PyElementType CLASS_DECLARATION = new PyElementType("CLASS_DECLARATION", PyClassImpl::new);
  public static final PyElementType DECORATOR_LIST = new PyElementType("DECORATOR_LIST", PyDecoratorListImpl::new);
  public static final PyDecoratorStubElementType DECORATOR_CALL = new PyDecoratorStubElementType();
  public static final PyElementType PARAMETER_LIST = new PyElementType("PARAMETER_LIST", PyParameterListImpl::new);
  public static final PyElementType NAMED_PARAMETER = new PyElementType("NAMED_PARAMETER", PyNamedParameterImpl::new);
  public static final PyElementType SINGLE_STAR_PARAMETER = new PyElementType("SINGLE_STAR_PARAMETER", PyParameterImpl::new);
  public static final PyElementType SLASH_PARAMETER = new PyElementType("SLASH_PARAMETER", PyParameterImpl::new);
  public static final PyElementType ANNOTATION = new PyElementType("ANNOTATION", PyElementImpl::new);
  public static final PyElementType IF_STATEMENT = new PyElementType("IF_STATEMENT", PyStatementImpl::new);
  public static final PyElementType WHILE_STATEMENT = new PyElementType("WHILE_STATEMENT", PyStatementImpl::new);
  public static final PyElementType FOR_STATEMENT = new PyElementType("FOR_STATEMENT", PyStatementImpl::new);
  public static final PyElementType TRY_STATEMENT = new PyElementType("TRY_EXCEPT_STATEMENT", PyStatementImpl::new);
  public static final PyElementType WITH_STATEMENT = new PyElementType("WITH_STATEMENT", PyStatementImpl::new);
  public static final PyElementType WITH_ITEM = new PyElementType("WITH_ITEM", PyElementImpl::new);
  public static final PyElementType RETURN_STATEMENT = new PyElementType("RETURN_STATEMENT", PyStatementImpl::new);
  public static final PyElementType PASS_STATEMENT = new PyElementType("PASS_STATEMENT", PyStatementImpl::new);
  public static final PyElementType RAISE_STATEMENT = new PyElementType("RAISE_STATEMENT", PyStatementImpl::new);
  public static final PyElementType BREAK_STATEMENT = new PyElementType("BREAK_STATEMENT", PyStatementImpl::new);
  public static final PyElementType CONTINUE_STATEMENT = new PyElementType("CONTINUE_STATEMENT", PyStatementImpl::new);
  public static final PyElementType GLOBAL_STATEMENT = new PyElementType("GLOBAL_STATEMENT", PyStatementImpl::new);
  public static final PyElementType NONLOCAL_STATEMENT = new PyElementType("NONLOCAL_STATEMENT", PyStatementImpl::new);
  public static final PyElementType DEL_STATEMENT = new PyElementType("DEL_STATEMENT", PyStatementImpl::new);
  public static final PyElementType ASSERT_STATEMENT = new PyElementType("ASSERT_STATEMENT", PyStatementImpl::new);
  public static final PyElementType MATCH_STATEMENT = new PyElementType("MATCH_STATEMENT", PyStatementImpl::new);
  public static final PyElementType CASE_CLAUSE = new PyElementType("CASE_CLAUSE", PyElementImpl::new);

  public static final PyElementType REFERENCE_EXPRESSION = new PyElementType("REFERENCE_EXPRESSION", PyReferenceExpressionImpl::new);
  public static final PyElementType TARGET_EXPRESSION = new PyElementType("TARGET_EXPRESSION", PyTargetExpressionImpl::new);
  public static final PyElementType CALL_EXPRESSION = new PyElementType("CALL_EXPRESSION", PyCallExpressionImpl::new);
  public static final PyElementType ARGUMENT_LIST = new PyElementType("ARGUMENT_LIST", PyArgumentListImpl::new);
  public static final PyElementType KEYWORD_ARGUMENT_EXPRESSION = new PyElementType("KEYWORD_ARGUMENT_EXPRESSION", PyKeywordArgumentImpl::new);
  public static final PyElementType STRING_LITERAL_EXPRESSION = new PyElementType("STRING_LITERAL_EXPRESSION", PyStringLiteralExpressionImpl::new);
  public static final PyElementType NUMERIC_LITERAL_EXPRESSION = new PyElementType("NUMERIC_LITERAL_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType NONE_LITERAL_EXPRESSION = new PyElementType("NONE_LITERAL_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType BOOL_LITERAL_EXPRESSION = new PyElementType("BOOL_LITERAL_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType ELLIPSIS_LITERAL_EXPRESSION = new PyElementType("ELLIPSIS_LITERAL_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType BINARY_EXPRESSION = new PyElementType("BINARY_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType PREFIX_EXPRESSION = new PyElementType("PREFIX_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType PARENTHESIZED_EXPRESSION = new PyElementType("PARENTHESIZED_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType TUPLE_EXPRESSION = new PyElementType("TUPLE_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType LIST_LITERAL_EXPRESSION = new PyElementType("LIST_LITERAL_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType SET_LITERAL_EXPRESSION = new PyElementType("SET_LITERAL_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType DICT_LITERAL_EXPRESSION = new PyElementType("DICT_LITERAL_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType KEY_VALUE_EXPRESSION = new PyElementType("KEY_VALUE_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType COMPREHENSION_EXPRESSION = new PyElementType("COMPREHENSION_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType SUBSCRIPTION_EXPRESSION = new PyElementType("SUBSCRIPTION_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType SLICE_ITEM = new PyElementType("SLICE_ITEM", PyExpressionImpl::new);
  public static final PyElementType STAR_EXPRESSION = new PyElementType("STAR_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType DOUBLE_STAR_EXPRESSION = new PyElementType("DOUBLE_STAR_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType LAMBDA_EXPRESSION = new PyElementType("LAMBDA_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType CONDITIONAL_EXPRESSION = new PyElementType("CONDITIONAL_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType YIELD_EXPRESSION = new PyElementType("YIELD_EXPRESSION", PyExpressionImpl::new);
  public static final PyElementType ASSIGNMENT_EXPRESSION = new PyElementType("ASSIGNMENT_EXPRESSION", PyExpressionImpl::new);
}
