package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.types.*;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The type a written TypeScript type stands for, by the kind of its node: names (with type arguments), arrays, unions
 * and intersections, tuples, object types, function types, literal types, "typeof", "keyof", indexed access and
 * conditional types; a kind this build does not model gives "any".
 */
public final class TypeScriptTypeBuilder {
  private TypeScriptTypeBuilder() { }

  /**
   * Dispatches on the node's element type and reads only direct child types. A type nested deeper,
   * such as one inside a parameter list, is never taken as a part. A kind that falls through, or
   * has the wrong number of parts, gives "any".
   */
  @NotNull
  public static JSType build(@NotNull PsiElement element) {
    IElementType type = element.getNode().getElementType();
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(element, true);
    List<TypeScriptType> parts = childTypes(element);
    if (type == TypeScriptElementTypes.SINGLE_TYPE) return buildSingleType(element, source);
    if (type == TypeScriptElementTypes.PARENTHESIZED_TYPE || type == TypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT ||
        type == TypeScriptElementTypes.TYPE_PARAMETER_DEFAULT) {
      // A wrapper with no type inside (an unfinished "(" or "extends") gives "any" rather than
      // failing.
      return parts.isEmpty() ? JSAnyType.get(source) : parts.get(0).getJSType();
    }
    if (type == TypeScriptElementTypes.ARRAY_TYPE) {
      // "T[]" with the element type missing still gives an array, with a null element type.
      return new JSArrayTypeImpl(parts.isEmpty() ? null : parts.get(0).getJSType(), source);
    }
    if (type == TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE) {
      List<JSType> types = toJSTypes(parts);
      // An OR token among the direct children makes a union ("A | B"); without one the parts are
      // intersected ("A & B").
      return element.getNode().findChildByType(JSTokenTypes.OR) != null
             ? new JSCompositeTypeImpl(source, types) : JSIntersectionTypeImpl.getIntersectionType(types, source);
    }
    if (type == TypeScriptElementTypes.TUPLE_TYPE) {
      // The minimum length is the index of the type just before the first "?". In "[A, B?, C?]"
      // that "?" follows the second type, so firstOptional is 1 and one element is required.
      // Without "?", all parts are required.
      int firstOptional = -1;
      int index = 0;
      for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (child.getPsi() instanceof TypeScriptType) index++;
        else if (child.getElementType() == JSTokenTypes.QUEST && firstOptional < 0) firstOptional = index - 1;
      }
      return new JSTupleTypeImpl(source, toJSTypes(parts), true, firstOptional < 0 ? parts.size() : firstOptional, false);
    }
    if (type == TypeScriptElementTypes.OBJECT_TYPE) {
      List<JSRecordType.TypeMember> members = new ArrayList<>();
      TypeScriptTypeParser.addObjectTypeProperties(members, (TypeScriptObjectType)element, null, false);
      return new JSRecordTypeImpl(source, members);
    }
    if (type == TypeScriptElementTypes.FUNCTION_TYPE) return buildFunctionType(element, source, parts);
    if (type == TypeScriptElementTypes.NUMBER_LITERAL_TYPE || type == TypeScriptElementTypes.STRING_LITERAL_TYPE ||
        type == TypeScriptElementTypes.BOOLEAN_LITERAL_TYPE) {
      return buildLiteralType(element, source);
    }
    if (type == TypeScriptElementTypes.TYPEOF_TYPE) {
      // Only a leading "typeof" and its blanks are stripped: "typeof  a.b" keeps "a.b" as the text
      // to resolve.
      String text = element.getText().replaceFirst("^\\s*typeof\\s+", "");
      return new TypeScriptTypeOfJSTypeImpl(text, source);
    }
    // "keyof" wraps its operand. This check must stay before the next line, which passes any other
    // operator's operand through unchanged.
    if (type == TypeScriptElementTypes.TYPE_OPERATOR_TYPE && element.getNode().findChildByType(JSTokenTypes.KEYOF_KEYWORD) != null && !parts.isEmpty()) {
      return new TypeScriptTypeOperatorJSTypeImpl(parts.get(0).getJSType(), source);
    }
    if (type == TypeScriptElementTypes.TYPE_OPERATOR_TYPE && !parts.isEmpty()) return parts.get(0).getJSType();
    // Exactly two parts, as in "T[K]"; any other count gives any.
    if (type == TypeScriptElementTypes.INDEXED_ACCESS_TYPE && parts.size() == 2) {
      return new TypeScriptIndexedAccessJSTypeImpl(parts.get(0).getJSType(), parts.get(1).getJSType(), source);
    }
    // Exactly four parts, passed in source order: "C extends X ? A : B".
    if (type == TypeScriptElementTypes.CONDITIONAL_TYPE && parts.size() == 4) {
      return new TypeScriptConditionalTypeJSTypeImpl(source, parts.get(0).getJSType(), parts.get(1).getJSType(), parts.get(2).getJSType(),
                                                     parts.get(3).getJSType());
    }
    if (type == TypeScriptElementTypes.THIS_TYPE) return new JSThisType(source);
    return JSAnyType.get(source);
  }

  @NotNull
  private static List<TypeScriptType> childTypes(@NotNull PsiElement element) {
    List<TypeScriptType> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptType) result.add((TypeScriptType)child);
    }
    return result;
  }

  @NotNull
  private static List<JSType> toJSTypes(@NotNull List<TypeScriptType> types) {
    List<JSType> result = new ArrayList<>();
    for (TypeScriptType type : types) result.add(type.getJSType());
    return result;
  }

  /** "number", "any", "a.B", "B<T>": a built-in type by its keyword, else the named type with its type arguments. */
  @NotNull
  private static JSType buildSingleType(@NotNull PsiElement element, @NotNull JSTypeSource source) {
    String name = getQualifiedTypeName(element);
    // A name that cannot be read gives any, the same as the keyword "any".
    if (name == null || "any".equals(name)) return JSAnyType.get(source);
    JSType named = JSNamedTypeFactory.createType(name, source, JSTypeContext.INSTANCE);
    TypeScriptTypeArgumentList arguments = null;
    // If several argument lists are children, the last one is used.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptTypeArgumentList) arguments = (TypeScriptTypeArgumentList)child;
    }
    // "B<>" with an empty list counts as having no arguments.
    if (arguments == null || arguments.getTypeArguments().length == 0) {
      // A name of a type parameter in scope ("T" in "function f<T>(x: T)") stands for the generic parameter.
      com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter parameter = name.indexOf('.') < 0 ? findTypeParameter(element, name) : null;
      if (parameter != null) {
        return com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator.buildGenericParameterDeclaration(parameter).toGenericParameter();
      }
      return named;
    }
    List<JSType> argumentTypes = new ArrayList<>();
    for (JSTypeDeclaration argument : arguments.getTypeArguments()) argumentTypes.add(argument.getJSType());
    // "Array<T>" with one argument becomes the same array type as "T[]". "Array<A, B>" stays
    // generic.
    if ("Array".equals(name) && argumentTypes.size() == 1) return new JSArrayTypeImpl(argumentTypes.get(0), source);
    return new JSGenericTypeImpl(source, named, argumentTypes);
  }

  /** The type parameter of the name declared by the nearest owner around the element (function, class, interface, alias). */
  @org.jetbrains.annotations.Nullable
  private static com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter findTypeParameter(@NotNull PsiElement element, @NotNull String name) {
    // Walks outward up to, but not into, the file. The first owner that declares the name wins, so
    // an inner "T" shadows an outer one. Owners without that name are passed over.
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof com.intellij.psi.PsiFile); parent = parent.getParent()) {
      if (parent instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner) {
        for (com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter parameter :
          ((com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner)parent).getTypeParameters()) {
          if (name.equals(parameter.getName())) return parameter;
        }
      }
    }
    return null;
  }

  /** The name a single type writes ("a.B" of "a.B<T>", "number"). */
  public static String getQualifiedTypeName(@NotNull PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Blanks inside a reference are dropped: "a . B" gives "a.B".
      if (child instanceof JSReferenceExpression) return child.getText().replaceAll("\\s", "");
      // Otherwise the first leaf with visible text, such as the keyword "number". Null when there
      // is none.
      if (child.getFirstChild() == null && !child.getText().trim().isEmpty()) return child.getText();
    }
    return null;
  }

  @NotNull
  private static JSType buildLiteralType(@NotNull PsiElement element, @NotNull JSTypeSource source) {
    // The first child is used when it is a literal expression; otherwise the node's own text is
    // used.
    PsiElement literal = element.getFirstChild() instanceof JSLiteralExpression ? element.getFirstChild() : element;
    String text = literal.getText().trim();
    // Booleans are recognised by their text before the value is asked for.
    if ("true".equals(text) || "false".equals(text)) return new JSBooleanLiteralTypeImpl("true".equals(text), false, source);
    Object value = literal instanceof JSLiteralExpression ? ((JSLiteralExpression)literal).getValue() : null;
    if (value instanceof String) return new JSStringLiteralTypeImpl((String)value, false, source);
    if (value instanceof Double) return new JSNumberLiteralTypeImpl((Double)value, false, source, text);
    // A number not given as a Double value is parsed from its text. Text that parses to nothing
    // gives any.
    Double number = com.intellij.lang.javascript.JSNumberParser.tryParseNumericValue(text, true);
    return number != null ? new JSNumberLiteralTypeImpl(number, false, source, text) : JSAnyType.get(source);
  }

  /** "(a: A, b?: B) => R" (and "new (...) => R"). */
  @NotNull
  private static JSType buildFunctionType(@NotNull PsiElement element, @NotNull JSTypeSource source, @NotNull List<TypeScriptType> parts) {
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSParameterList) {
        for (JSParameterListElement parameter : ((JSParameterList)child).getParameters()) parameters.add(parameter.getTypeDecorator());
      }
    }
    // The return type is the last direct child type. Parameter types sit inside the parameter
    // list, so they are not among the parts. With no parts, the return type is null.
    JSType returnType = parts.isEmpty() ? null : parts.get(parts.size() - 1).getJSType();
    // Type parameters written on the function type are not carried into it.
    List<TypeScriptGenericDeclarationTypeImpl> generics = Collections.emptyList();
    return new TypeScriptJSFunctionTypeImpl(source, generics, parameters, null, returnType);
  }
}
