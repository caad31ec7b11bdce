package com.intellij.lang.javascript;

import com.intellij.lang.ecmascript6.psi.impl.ES6FunctionPropertyImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFieldImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6FunctionPropertyStub;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionPropertyImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptVariableImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInterfaceImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSAttributeListImpl;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSReferenceListImpl;
import com.intellij.lang.javascript.psi.impl.ES6ClassExpressionImpl;
import com.intellij.lang.javascript.psi.impl.ES6ClassImpl;
import com.intellij.lang.javascript.psi.impl.ES6FieldImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSAssignmentExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.lang.javascript.psi.impl.JSCallExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSDefinitionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSDestructuringParameterImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.lang.javascript.psi.impl.JSReturnStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSVarStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.JSStringTemplateExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionSignatureImpl;
import com.intellij.lang.javascript.types.JSAttributeListElementType;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.lang.javascript.types.JSDestructuringParameterElementType;
import com.intellij.lang.javascript.types.JSExpressionElementType;
import com.intellij.lang.javascript.types.JSFunctionElementType;
import com.intellij.lang.javascript.types.JSFunctionPropertyElementType;
import com.intellij.lang.javascript.types.JSParameterElementType;
import com.intellij.lang.javascript.types.JSPropertyElementType;
import com.intellij.lang.javascript.types.JSQualifiedStubElementType;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.lang.javascript.types.TypeScriptClassElementType;
import com.intellij.lang.javascript.types.TypeScriptFunctionElementType;
import com.intellij.lang.javascript.types.TypeScriptFunctionExpressionElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The node types of JavaScript's declarations that have stubs (and the other types their callers
 * read from here). The stubs keep the declarations' names for the indexes.
 */
public interface JSStubElementTypes {
  /**
   * Interface fields are set up in the order written. A field read by a later initializer must be
   * declared above it. The second factory builds the element from a stub and the element type, as
   * the lambdas below show.
   */
  JSFunctionElementType FUNCTION_DECLARATION = new JSFunctionElementType("FUNCTION_DECLARATION", JSFunctionImpl::new, JSFunctionImpl::new);
  JSFunctionElementType FUNCTION_EXPRESSION = new JSFunctionElementType("FUNCTION_EXPRESSION", JSFunctionExpressionImpl::new, JSFunctionExpressionImpl::new);
  JSFunctionElementType FUNCTION_PROPERTY = new JSFunctionPropertyElementType("FUNCTION_PROPERTY", ES6FunctionPropertyImpl::new, ES6FunctionPropertyImpl::new);
  TypeScriptFunctionElementType TYPESCRIPT_FUNCTION = new TypeScriptFunctionElementType();
  TypeScriptFunctionExpressionElementType TYPESCRIPT_FUNCTION_EXPRESSION = new TypeScriptFunctionExpressionElementType();
  /**
   * The stub this type makes must be an ES6FunctionPropertyStub, or the cast throws
   * ClassCastException.
   */
  JSFunctionElementType TYPESCRIPT_FUNCTION_PROPERTY =
    new JSFunctionPropertyElementType("TYPESCRIPT_FUNCTION_PROPERTY", TypeScriptFunctionPropertyImpl::new,
                                      (stub, type) -> new TypeScriptFunctionPropertyImpl((ES6FunctionPropertyStub)stub));

  JSClassElementTypeBase CLASS = new JSClassElementTypeBase("CLASS", ES6ClassImpl::new, ES6ClassImpl::new);
  JSClassElementTypeBase CLASS_EXPRESSION = new JSClassElementTypeBase("CLASS_EXPRESSION", ES6ClassExpressionImpl::new, ES6ClassExpressionImpl::new);
  /**
   * Declared as the base type, but the lambda casts both the stub and the type back. The stub must
   * be a TypeScriptClassStub and the type this TypeScriptClassElementType.
   */
  JSClassElementTypeBase TYPESCRIPT_CLASS = new TypeScriptClassElementType("TYPESCRIPT_CLASS", TypeScriptClassImpl::new,
    (stub, type) -> new TypeScriptClassImpl((TypeScriptClassStub)stub, (TypeScriptClassElementType)type));
  JSClassElementTypeBase TYPESCRIPT_CLASS_EXPRESSION =
    new TypeScriptClassElementType("TYPESCRIPT_CLASS_EXPRESSION", TypeScriptClassExpressionImpl::new, TypeScriptClassExpressionImpl::new);

  JSVariableElementType VARIABLE = new JSVariableElementType("VARIABLE", JSVariableImpl::new, JSVariableImpl::new);
  /**
   * The type passed in is cast to JSStubElementType, so the type handed to this factory must be
   * one.
   */
  JSVariableElementType TYPESCRIPT_VARIABLE = new JSVariableElementType("TYPESCRIPT_VARIABLE", TypeScriptVariableImpl::new,
    (stub, type) -> new TypeScriptVariableImpl(stub, (JSStubElementType)type));
  JSVariableElementType FIELD = new JSVariableElementType("FIELD", ES6FieldImpl::new, ES6FieldImpl::new);
  JSVariableElementType TYPESCRIPT_FIELD = new JSVariableElementType("TYPESCRIPT_FIELD", TypeScriptFieldImpl::new, TypeScriptFieldImpl::new);

  /**
   * The boolean is true for the interface and enum types and false for the type alias and module
   * types.
   */
  JSQualifiedStubElementType<?> TYPESCRIPT_INTERFACE =
    new JSQualifiedStubElementType<>("TYPESCRIPT_INTERFACE", true, TypeScriptInterfaceImpl::new, TypeScriptInterfaceImpl::new);
  JSQualifiedStubElementType<?> TYPESCRIPT_ENUM = new JSQualifiedStubElementType<>("TYPESCRIPT_ENUM", true, TypeScriptEnumImpl::new, TypeScriptEnumImpl::new);
  /**
   * Built by its own element type, with no factories passed here.
   */
  JSVariableElementType TYPESCRIPT_ENUM_FIELD = new com.intellij.lang.javascript.types.TypeScriptEnumFieldElementType("TYPESCRIPT_ENUM_FIELD");
  JSQualifiedStubElementType<?> TYPESCRIPT_TYPE_ALIAS =
    new JSQualifiedStubElementType<>("TYPESCRIPT_TYPE_ALIAS", false, TypeScriptTypeAliasImpl::new, TypeScriptTypeAliasImpl::new);
  JSQualifiedStubElementType<?> TYPESCRIPT_MODULE =
    new JSQualifiedStubElementType<>("TYPESCRIPT_MODULE", false, TypeScriptModuleImpl::new, TypeScriptModuleImpl::new);

  IElementType PARAMETER = new JSParameterElementType("PARAMETER", JSParameterImpl::new);
  /**
   * Its own type, not PARAMETER, so JSRecursiveNodeVisitor sends it to visitDestructuringParameter
   * before the PARAMETERS set is tried.
   */
  IElementType DESTRUCTURING_PARAMETER = new JSDestructuringParameterElementType("DESTRUCTURING_PARAMETER", JSDestructuringParameterImpl::new);
  // declared here, not in JSElementTypes: reading JSElementTypes while this interface is being set up would set JSElementTypes up
  // with this interface's later types still unset
  IElementType DESTRUCTURING_PROPERTY =
    new JSElementType("DESTRUCTURING_PROPERTY", com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyImpl::new);
  IElementType DESTRUCTURING_SHORTHANDED_PROPERTY =
    new JSElementType("DESTRUCTURING_SHORTHANDED_PROPERTY", com.intellij.lang.javascript.psi.impl.JSDestructuringShorthandedPropertyImpl::new);
  IElementType DESTRUCTURING_REST_ELEMENT = new JSElementType("DESTRUCTURING_REST_ELEMENT", com.intellij.lang.javascript.psi.impl.JSDestructuringArrayRestElementImpl::new);
  /**
   * Holds only the two property types; the rest element is not in it.
   */
  com.intellij.psi.tree.TokenSet DESTRUCTURING_PROPERTIES = com.intellij.psi.tree.TokenSet.create(DESTRUCTURING_PROPERTY, DESTRUCTURING_SHORTHANDED_PROPERTY);
  /**
   * The same object as DESTRUCTURING_REST_ELEMENT, so a test against either name matches the same
   * nodes.
   */
  IElementType DESTRUCTURING_ARRAY_REST = DESTRUCTURING_REST_ELEMENT;
  IElementType VAR_STATEMENT = new JSElementType("VAR_STATEMENT", JSVarStatementImpl::new);
  IElementType ATTRIBUTE_LIST = new JSAttributeListElementType("ATTRIBUTE_LIST", JSAttributeListImpl::new);
  /**
   * These three types share one implementation class. Code tells the lists apart only by node
   * type.
   */
  IElementType ES6_EXTENDS_LIST = new JSElementType("ES6_EXTENDS_LIST", com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl::new);
  IElementType EXTENDS_LIST = new JSElementType("EXTENDS_LIST", com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl::new);
  IElementType IMPLEMENTS_LIST = new JSElementType("IMPLEMENTS_LIST", com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl::new);
  IElementType PROPERTY = new JSPropertyElementType("PROPERTY", JSPropertyImpl::new);
  /**
   * Built by its own element type; nothing is passed beyond the debug name.
   */
  IElementType OBJECT_LITERAL_EXPRESSION = new com.intellij.lang.javascript.types.JSObjectLiteralExpressionElementType("OBJECT_LITERAL_EXPRESSION");
  IElementType CALL_EXPRESSION = new JSExpressionElementType("CALL_EXPRESSION", JSCallExpressionImpl::new);
  IElementType LITERAL_EXPRESSION = new JSExpressionElementType("LITERAL_EXPRESSION", JSLiteralExpressionImpl::new);
  IElementType STRING_TEMPLATE_EXPRESSION = new JSExpressionElementType("STRING_TEMPLATE_EXPRESSION", JSStringTemplateExpressionImpl::new);
  IElementType DEFINITION_EXPRESSION = new JSExpressionElementType("DEFINITION_EXPRESSION", JSDefinitionExpressionImpl::new);
  JSStubElementType<?, ?> ASSIGNMENT_EXPRESSION =
    new com.intellij.lang.javascript.types.TypeScriptTypeElementType("ASSIGNMENT_EXPRESSION", JSAssignmentExpressionImpl::new);
  /**
   * JSRecursiveNodeVisitor sends nodes of this type to visitReturnStatement.
   */
  IElementType RETURN_STATEMENT = new JSElementType("RETURN_STATEMENT", JSReturnStatementImpl::new);
  IElementType FUNCTION_SIGNATURE = new JSElementType("FUNCTION_SIGNATURE", com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMethodSignatureImpl::new);
  IElementType CALL_SIGNATURE = new JSElementType("CALL_SIGNATURE", com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptCallSignatureImpl::new);
  /**
   * The same object as the token type, so a test against either name matches. Reading it here sets
   * JSTokenTypes up first.
   */
  IElementType DOC_COMMENT = JSTokenTypes.DOC_COMMENT;

  // ActionScript (ECMAScript 4) declarations
  IElementType ACTION_SCRIPT_ATTRIBUTE_LIST = new JSAttributeListElementType("ACTION_SCRIPT_ATTRIBUTE_LIST", JSAttributeListImpl::new);
  IElementType ATTRIBUTE = new JSElementType("ATTRIBUTE");
  IElementType INCLUDE_DIRECTIVE = new JSElementType("INCLUDE_DIRECTIVE", com.intellij.lang.javascript.psi.ecmal4.impl.JSIncludeDirectiveImpl::new);
  IElementType PACKAGE_STATEMENT = new JSElementType("PACKAGE_STATEMENT");
  IElementType USE_NAMESPACE_DIRECTIVE = new JSElementType("USE_NAMESPACE_DIRECTIVE");
  IElementType NAMESPACE_DECLARATION = new JSElementType("NAMESPACE_DECLARATION");
  IElementType IMPORT_STATEMENT = new JSElementType("IMPORT_STATEMENT");
  IElementType XML_JS_SCRIPT = new JSElementType("XML_JS_SCRIPT");

  /**
   * Holds only ATTRIBUTE_LIST. Code that tests this set does not match
   * ACTION_SCRIPT_ATTRIBUTE_LIST.
   */
  TokenSet ATTRIBUTE_LISTS = TokenSet.create(ATTRIBUTE_LIST);
}
