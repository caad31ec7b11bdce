package com.intellij.lang.typescript;

import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.impl.*;
import com.intellij.lang.typescript.psi.impl.TypeScriptExternalModuleReferenceImpl;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;
import com.intellij.lang.javascript.psi.impl.JSStatementImpl;
import com.intellij.lang.javascript.types.JSExpressionElementType;
import com.intellij.lang.javascript.types.JSParameterElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The node types of TypeScript: the written types, the members of object types, type parameters and
 * arguments, and TypeScript's own statements and expressions.
 */
public interface TypeScriptElementTypes extends TypeScriptStubElementTypes {
  /**
   * Most written types share TypeScriptTypeImpl and differ only by node type. A new written type
   * must also be added to TYPESCRIPT_TYPES below, which lists them by hand.
   */
  IElementType ARRAY_TYPE = new JSElementType("ARRAY_TYPE", TypeScriptTypeImpl::new);
  IElementType CONDITIONAL_TYPE = new TypeScriptTypeElementType("CONDITIONAL_TYPE", TypeScriptConditionalTypeImpl::new);
  IElementType FUNCTION_TYPE = new JSElementType("FUNCTION_TYPE", TypeScriptTypeImpl::new);
  IElementType INDEXED_ACCESS_TYPE = new JSElementType("INDEXED_ACCESS_TYPE", TypeScriptTypeImpl::new);
  IElementType INFER_TYPE = new JSElementType("INFER_TYPE", TypeScriptInferTypeImpl::new);
  IElementType MAPPED_TYPE = new JSElementType("MAPPED_TYPE", TypeScriptTypeImpl::new);
  IElementType NAMED_GENERIC_ARGUMENT_TYPE = new JSElementType("NAMED_GENERIC_ARGUMENT_TYPE", TypeScriptTypeImpl::new);
  IElementType NUMBER_LITERAL_TYPE = new JSElementType("NUMBER_LITERAL_TYPE", TypeScriptTypeImpl::new);
  IElementType PARENTHESIZED_TYPE = new JSElementType("PARENTHESIZED_TYPE", TypeScriptTypeImpl::new);
  IElementType SINGLE_TYPE = new JSElementType("SINGLE_TYPE", TypeScriptTypeImpl::new);
  IElementType SPREAD_TYPE = new JSElementType("SPREAD_TYPE", TypeScriptTypeImpl::new);
  IElementType THIS_TYPE = new JSElementType("THIS_TYPE", TypeScriptThisTypeImpl::new);
  IElementType TUPLE_TYPE = new TypeScriptTypeElementType("TUPLE_TYPE", TypeScriptTupleTypeImpl::new);
  IElementType TYPEOF_TYPE = new JSElementType("TYPEOF_TYPE", TypeScriptTypeImpl::new);
  IElementType TYPE_OPERATOR_TYPE = new JSElementType("TYPE_OPERATOR_TYPE", TypeScriptTypeImpl::new);
  IElementType TYPE_PREDICATE = new JSElementType("TYPE_PREDICATE", TypeScriptTypePredicateImpl::new);
  IElementType UNION_OR_INTERSECTION_TYPE = new TypeScriptTypeElementType("UNION_OR_INTERSECTION_TYPE", TypeScriptUnionOrIntersectionTypeImpl::new);
  /**
   * Declared as TypeScriptTypeElementType rather than IElementType, so callers reach its members
   * without a cast. Both literal kinds share one PSI class and differ only by node type.
   */
  TypeScriptTypeElementType STRING_LITERAL_TYPE = new TypeScriptTypeElementType("STRING_LITERAL_TYPE", TypeScriptLiteralTypeImpl::new);
  TypeScriptTypeElementType BOOLEAN_LITERAL_TYPE = new TypeScriptTypeElementType("BOOLEAN_LITERAL_TYPE", TypeScriptLiteralTypeImpl::new);
  /**
   * The object type is in TYPESCRIPT_TYPES, while its members are in TYPE_MEMBERS.
   */
  IElementType OBJECT_TYPE = new JSElementType("OBJECT_TYPE", TypeScriptObjectTypeImpl::new);
  IElementType PROPERTY_SIGNATURE = new JSElementType("PROPERTY_SIGNATURE", TypeScriptPropertySignatureImpl::new);
  IElementType INDEX_SIGNATURE = new JSElementType("INDEX_SIGNATURE", TypeScriptIndexSignatureImpl::new);
  /**
   * Shares its PSI class with TYPE_PARAMETER. Only the node type tells a mapped type's key from a
   * declared type parameter.
   */
  IElementType MAPPED_TYPE_PARAMETER = new JSElementType("MAPPED_TYPE_PARAMETER", TypeScriptTypeParameterImpl::new);
  IElementType TYPE_ARGUMENT_LIST = new JSElementType("TYPE_ARGUMENT_LIST", TypeScriptTypeArgumentListImpl::new);
  IElementType TYPE_PARAMETER_LIST = new JSElementType("TYPE_PARAMETER_LIST", TypeScriptTypeParameterListImpl::new);
  IElementType TYPE_PARAMETER = new JSElementType("TYPE_PARAMETER", TypeScriptTypeParameterImpl::new);
  /**
   * Constraint and default use the type PSI class but are not in TYPESCRIPT_TYPES.
   */
  IElementType TYPE_PARAMETER_CONSTRAINT = new JSElementType("TYPE_PARAMETER_CONSTRAINT", TypeScriptTypeImpl::new);
  IElementType TYPE_PARAMETER_DEFAULT = new JSElementType("TYPE_PARAMETER_DEFAULT", TypeScriptTypeImpl::new);
  IElementType TYPESCRIPT_PARAMETER = new JSParameterElementType("TYPESCRIPT_PARAMETER", TypeScriptParameterImpl::new);
  /**
   * The list uses the JavaScript parameter list class; only the parameter element type is
   * TypeScript's own.
   */
  IElementType TYPESCRIPT_PARAMETER_LIST = new JSElementType("TYPESCRIPT_PARAMETER_LIST", JSParameterListImpl::new);
  TypeScriptTypeElementType ENTITY_NAME = new TypeScriptTypeElementType("ENTITY_NAME", com.intellij.lang.typescript.psi.impl.TypeScriptEntityNameImpl::new);
  /**
   * Its name has the TYPESCRIPT_ prefix, unlike the field's, so a search for the node by name
   * needs the prefixed form.
   */
  IElementType IMPORT_STATEMENT = new JSElementType("TYPESCRIPT_IMPORT_STATEMENT", TypeScriptImportStatementImpl::new);
  IElementType EXTERNAL_MODULE_REFERENCE = new JSElementType("EXTERNAL_MODULE_REFERENCE", TypeScriptExternalModuleReferenceImpl::new);
  IElementType EXPORT_ASSIGNMENT = new JSElementType("EXPORT_ASSIGNMENT", TypeScriptExportAssignmentImpl::new);
  /**
   * Plain statement PSI; only the node type marks it.
   */
  IElementType GLOBAL_MODULE_EXPORT_DECLARATION = new JSElementType("GLOBAL_MODULE_EXPORT_DECLARATION", JSStatementImpl::new);
  /**
   * Cast and non-null expressions are plain JSExpressionImpl; only their node type tells them
   * apart.
   */
  IElementType CAST_EXPRESSION = new JSExpressionElementType("CAST_EXPRESSION", JSExpressionImpl::new);
  IElementType NOT_NULL_EXPRESSION = new JSExpressionElementType("NOT_NULL_EXPRESSION", JSExpressionImpl::new);

  /** The written types. */
  TokenSet TYPESCRIPT_TYPES = TokenSet.create(ARRAY_TYPE, CONDITIONAL_TYPE, FUNCTION_TYPE, INDEXED_ACCESS_TYPE, INFER_TYPE, MAPPED_TYPE, NAMED_GENERIC_ARGUMENT_TYPE, NUMBER_LITERAL_TYPE, PARENTHESIZED_TYPE, SINGLE_TYPE, SPREAD_TYPE, THIS_TYPE, TUPLE_TYPE, TYPEOF_TYPE, TYPE_OPERATOR_TYPE, TYPE_PREDICATE, UNION_OR_INTERSECTION_TYPE, STRING_LITERAL_TYPE, BOOLEAN_LITERAL_TYPE, OBJECT_TYPE);
  /** The members of object types and interfaces that can be called. */
  TokenSet CALLABLE_TYPE_MEMBERS = TokenSet.create(JSStubElementTypes.FUNCTION_SIGNATURE, JSStubElementTypes.CALL_SIGNATURE);
  /** The members of object types and interfaces. */
  TokenSet TYPE_MEMBERS = TokenSet.orSet(CALLABLE_TYPE_MEMBERS, TokenSet.create(PROPERTY_SIGNATURE, INDEX_SIGNATURE));
}
