/*
 * Infers a JSType for a JavaScript expression from its syntax tree alone, without an external
 * index. The static entry points build an evaluator with three flags and call the recursive
 * evaluate method. That method types literals, array and object literals, conditionals,
 * parentheses and assignments directly. When asked, it builds deferred types for new, call and
 * reference expressions, then falls back to a locally evaluated namespace. A null result means the
 * type could not be determined, while a null expression yields the undefined type.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTupleTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attempts to determine the type of an expression (without using an external index)
 */
public class JSLocalTypeEvaluator {
  /**
   * When true, the namespace fallback at the end of evaluate runs only for new expressions.
   */
  private final boolean mySkipExpressionsHavingStubs;
  /**
   * When true, new, call and reference expressions get deferred types built from their callee or
   * qualifier.
   */
  private final boolean myAddCodeBasedTypes;
  /**
   * When true, object literals skip their branch and fall through to the later, code-based and
   * namespace steps.
   */
  private final boolean mySkipObjectLiterals;

  private JSLocalTypeEvaluator(boolean skipExpressionsHavingStubs, boolean addCodeBasedTypes, boolean skipObjectLiterals) {
    myAddCodeBasedTypes = addCodeBasedTypes;
    mySkipExpressionsHavingStubs = skipExpressionsHavingStubs;
    mySkipObjectLiterals = skipObjectLiterals;
  }

  /**
   * stubs vs ast
   */
  @Contract("null, _ -> !null")
  @Nullable
  public static JSType evaluateTypeLocally(@Nullable JSExpression expr, boolean skipExpressionsHavingStubs) {
    // Code-based types are off here, and the next overload also makes skipObjectLiterals follow
    // skipExpressionsHavingStubs.
    return evaluateTypeLocally(expr, skipExpressionsHavingStubs, false);
  }

  @Contract("null, _, _ -> !null")
  @Nullable
  public static JSType evaluateTypeLocally(@Nullable JSExpression expr, boolean skipExpressionsHavingStubs, boolean addCodeBasedTypes) {
    // The stub flag is passed twice, so skipping stubbed expressions also skips object literals.
    return new JSLocalTypeEvaluator(skipExpressionsHavingStubs, addCodeBasedTypes, skipExpressionsHavingStubs).
      evaluate(expr);
  }

  @Contract("null, _, _, _ -> !null")
  @Nullable
  public static JSType evaluateTypeLocally(@Nullable JSExpression expr,
                                           boolean skipExpressionsHavingStubs,
                                           boolean addCodeBasedTypes,
                                           boolean skipObjectLiterals) {
    return new JSLocalTypeEvaluator(skipExpressionsHavingStubs, addCodeBasedTypes, skipObjectLiterals).
      evaluate(expr);
  }

  @Nullable
  public static JSType evaluateReturnedTypeLocally(@NotNull JSFunction function) {
    JSBlockStatement block = function.getBlock();
    // Takes the nearest statement before the block's last child, so only a return that comes last
    // counts; a return inside an earlier branch is not looked at.
    JSStatement lastStatement = block == null ? null :
                                PsiTreeUtil.getPrevSiblingOfType(block.getLastChild(), JSStatement.class);
    if (lastStatement instanceof JSReturnStatement) {
      JSExpression expression = ((JSReturnStatement)lastStatement).getExpression();
      // A bare return has no expression, and evaluate turns null into the undefined type;
      // code-based types stay off and the namespace fallback stays on.
      return evaluateTypeLocally(expression, false);
    }

    // No body, or a last statement that is not a return, gives no type.
    return null;
  }

  @Nullable
  private JSType evaluate(@Nullable JSExpression expression) {
    // One type source is built per call and shared by every type this call creates.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(expression, true);

    // Covers plain literals and signed ones such as -1, typed from the constant itself.
    if (JSSymbolUtil.isLiteralOrLiteralWithSign(expression)) {
      return JSTypeEvaluator.getTypeFromConstant(expression);
    }
    else if (expression instanceof JSArrayLiteralExpression) {
      List<JSType> types = ContainerUtil.newSmartList();
      for (JSExpression e : StreamEx.of(((JSArrayLiteralExpression)expression).getExpressionStream())) {
        JSType type = evaluate(e);
        // A single element that cannot be typed makes the whole array untyped.
        if (type == null) return null;
        types.add(type);
      }

      boolean destructuring = JSDestructuringUtil.arrayLiteralCorrespondsToDestructuringArray(expression);

      // A destructuring pattern keeps the tuple, so [1, "a"] gives a tuple of both element types,
      // while a normal literal widens the tuple to an array type. An empty non-destructuring []
      // has no element types and becomes the plain primitive array type.
      if (destructuring || types.size() > 0) {
        JSTupleTypeImpl tuple = new JSTupleTypeImpl(source, types, false, -1, false);
        return destructuring ? tuple : tuple.toArrayType(false);
      }
      else {
        return new JSPrimitiveArrayType(source, JSTypeContext.INSTANCE);
      }
    }
    else if (expression instanceof JSObjectLiteralExpression && !mySkipObjectLiterals) {
      JSProperty[] properties = ((JSObjectLiteralExpression)expression).getProperties();
      List<JSRecordType.TypeMember> members = ContainerUtil.newArrayListWithCapacity(properties.length);

      for (JSProperty property : properties) {
        // Any property that cannot be evaluated locally abandons the whole literal, whereas
        // nameless properties are only dropped.
        if (!property.canBeLocallyEvaluated()) return null;
        String name = property.getName();
        if (name == null) continue;
        JSType type = evaluate(property.getValue());
        if (type == null) return null;
        // Each named property becomes a non-optional record member tied back to its PSI property.
        members.add(new JSRecordTypeImpl.PropertySignatureImpl(name, type, false, property));
      }

      return new JSFreshObjectLiteralTypeImpl(source, members);
    }
    else if (expression instanceof JSConditionalExpression) {
      JSType then = evaluate(((JSConditionalExpression)expression).getThen());
      // Both branches are evaluated even if one fails, and null results are dropped below.
      JSType anElse = evaluate(((JSConditionalExpression)expression).getElse());
      List<JSType> types = new SmartList<>();

      ContainerUtil.addAllNotNull(types, then, anElse);

      // If neither branch yields a type, control falls through to the code-based and namespace
      // steps instead of returning.
      if (!types.isEmpty()) {
        // With only one known branch, its type is made non-strict because the other branch is
        // unknown.
        if (types.size() == 1) return types.get(0).copyWithStrict(false);

        // The combined type stays strict only when both branch types come from strict sources, and
        // otherwise uses a non-strict copy of the source.
        boolean strict = types.size() == 2 && types.get(0).isSourceStrict() && types.get(1).isSourceStrict();
        JSTypeSource finalSource = strict ? source : JSTypeSourceFactory.copyTypeSource(source, strict);
        return JSCompositeTypeImpl.getCommonType(types, finalSource, false);
      }
    }
    else if (expression instanceof JSParenthesizedExpression) {
      // Parentheses are transparent: (x) has the type of x.
      return evaluate(((JSParenthesizedExpression)expression).getInnerExpression());
    }
    else if (expression instanceof JSAssignmentExpression) {
      // An assignment such as a = b takes the type of its right operand b.
      return evaluate(((JSAssignmentExpression)expression).getROperand());
    }
    else if (expression == null) {
      // Matches the contracts on the public overloads, where a null expression always yields a
      // non-null type.
      return new JSUndefinedType(source);
    }

    if (myAddCodeBasedTypes) {
      if (expression instanceof JSNewExpression) {
        JSExpression methodExpression = ((JSNewExpression)expression).getMethodExpression();
        JSType qualifierType = methodExpression != null ? evaluate(methodExpression) : JSAnyType.get(expression, false);
        // The callee must evaluate to something other than the any type, and a missing method
        // expression yields any, so no type comes back. For example, new Foo() wraps the reference
        // type of Foo in JSApplyNewType.
        return qualifierType == null || qualifierType instanceof JSAnyType ? null : new JSApplyNewType(qualifierType, source);
      }
      else if (expression instanceof JSCallExpression) {
        JSRequireCallExpressionType requireCall = CommonJSUtil.getTypeIfRequireCall((JSCallExpression)expression);
        // require calls are recognised before the generic call handling, so they keep their
        // dedicated type.
        if (requireCall != null) return requireCall;
        JSExpression methodExpression = ((JSCallExpression)expression).getMethodExpression();
        JSType qualifierType = methodExpression != null ? evaluate(methodExpression) : JSAnyType.get(expression, false);
        if (qualifierType != null && !(qualifierType instanceof JSAnyType)) {
          // Each argument is evaluated with the same flags as the callee.
          List<JSType> argumentTypes = ContainerUtil.map(((JSCallExpression)expression).getArguments(), this::evaluate);
          return new JSApplyCallType(qualifierType, argumentTypes, source);
        }
      }
      else if (expression instanceof JSReferenceExpression) {
        String name = ((JSReferenceExpression)expression).getReferenceName();
        if (name != null) {
          JSExpression qualifier = ((JSReferenceExpression)expression).getQualifier();
          if (qualifier == null) {
            JSType predefinedFile = JSSymbolUtil.getPredefinedType((JSReferenceExpression)expression);
            // An unqualified name uses a predefined type when one exists, and otherwise becomes a
            // reference type resolved later by name.
            return predefinedFile != null ? predefinedFile : new JSReferenceType(name, source);
          }
          JSType type = evaluate(qualifier);
          // For a.b, the qualifier a is typed first; if that fails, control falls through to the
          // namespace step.
          if (type != null) return new JSQualifiedReferenceType(name, type, source);
        }
      }
    }

    // New expressions still reach the namespace step when stubbed expressions are skipped.
    if (!mySkipExpressionsHavingStubs || expression instanceof JSNewExpression) {
      JSNamespace namespace = JSSymbolUtil.evaluateNamespaceLocally(expression);
      if (namespace != null) return namespace;
    }

    // Null means no rule applied, and callers treat the type as unknown.
    return null;
  }
}
