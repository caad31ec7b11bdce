/*
 * Works out the type a variable has right after an assignment or declaration, for control-flow
 * type narrowing. The constructor reads everything it needs from the syntax tree once: the access
 * kind, the initializer's null/undefined decorations, the initializer's type (or, for a for-in
 * statement, the collection's type) and several flags. applyWithoutCache then returns one of
 * these: a read-write widening, an evolving-array type, the base type of an auto-typed variable's
 * initializer, or a declared union cut down to the members the assigned value fits. Whenever none
 * of these applies, the wrapped previous operation decides.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.JSControlFlowTypeGuard;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptNarrowTypeByAssignmentOperation extends JSCacheableTypeOperation {
  @NotNull
  private final JSTypeOperation myPrev;
  @NotNull
  private final Set<JSDecoratedType.TypeDecoration> myInitializerDecorators;
  @Nullable
  private final JSType myInitializerExpressionType;
  private final boolean myForInStatement;
  private final boolean myIsEmptyArray;
  private final boolean myHasInitializer;
  private final boolean myDeclarationPlace;
  private final boolean myReadWrite;

  public TypeScriptNarrowTypeByAssignmentOperation(@NotNull JSTypeOperation prev,
                                                   @NotNull PsiElement element,
                                                   @NotNull ReadWriteAccessDetector.Access access,
                                                   @Nullable JSExpression initializer,
                                                   boolean isDeclarationPlace) {
    myPrev = prev;

    // For read-write access, applyWithoutCache ignores the initializer completely and returns
    // myPrev's result widened from a literal type to its base type.
    myReadWrite = access == ReadWriteAccessDetector.Access.ReadWrite;

    myInitializerDecorators = getInitializerDecorators(initializer);
    myInitializerExpressionType = getInitializerExpressionType(element, initializer);
    myForInStatement = element instanceof JSForInStatement;
    myHasInitializer = initializer != null;
    myDeclarationPlace = isDeclarationPlace;
    // At a declaration place this flag is forced true, so auto-array handling starts from an empty
    // evolving array even when the initializer is not an empty array expression.
    myIsEmptyArray = myDeclarationPlace || JSControlFlowTypeGuard.isEmptyArrayExpression(initializer);
  }

  @Nullable
  private static JSType getInitializerExpressionType(@NotNull PsiElement element, @Nullable JSExpression initializer) {
    // A for-in statement without an initializer takes the collection expression's type, and
    // evaluateInitializerType later picks its indexable component type.
    if (initializer == null && element instanceof JSForInStatement) {
      final JSExpression collectionExpression = ((JSForInStatement)element).getCollectionExpression();
      return collectionExpression == null ? null : JSTypeGuardUtil.getOperationType(collectionExpression);
    }

    return initializer == null ? null : JSTypeGuardUtil.getOperationType(initializer);
  }

  @NotNull
  public static Set<JSDecoratedType.TypeDecoration> getInitializerDecorators(@Nullable JSExpression initializer) {
    if (initializer == null) return Collections.emptySet();

    // The undefined and null checks run before the broader expression-kind check, so those
    // initializers get their specific decoration. Any other expression kind, such as a call, gives
    // an empty set.
    final boolean isUndefined = JSSymbolUtil.isUndefinedExpression(initializer);

    if (isUndefined) {
      return EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_UNDEFINED);
    }

    final boolean isNull = JSSymbolUtil.isNullLiteral(initializer);

    if (isNull) {
      return EnumSet.of(JSDecoratedType.TypeDecoration.INFERRED_NULL);
    }

    if (isNonEmptyExpression(initializer)) {
      // Literal initializers get the primitive not-null set; function, object, array and class
      // expressions get the not-null-not-undefined set.
      return initializer instanceof JSLiteralExpression ? JSTypeGuardChecker.NOTNULL_UNDEFINED_PRIMITIVE : JSTypeGuardChecker.NOTNULL_NOTUNDEFINED;
    }

    return Collections.emptySet();
  }

  @Override
  @NotNull
  protected JSType applyWithoutCache(@NotNull final JSApplyTypeOperationContext context, @NotNull final JSType type) {
    if (myReadWrite) {
      return JSTypeGuardUtil.getBaseTypeOfLiteralType(myPrev.apply(context, type));
    }

    // Null when there was no initializer and no for-in collection, so nothing narrows the type.
    if (myInitializerExpressionType == null) {
      return myPrev.apply(context, type);
    }

    // With auto array typing, a declaration or an empty array starts an evolving array whose
    // element type is never. Otherwise the initializer's base type is kept only if it is
    // assignable to the declared type, and plain Array is used in its place if not. If the
    // initializer does not evaluate to a type, control falls through to getAssignmentType.
    if (context.isAutoArrayType()) {
      if (myDeclarationPlace || myIsEmptyArray) {
        return context.getEvolvingArrayType(new TypeScriptNeverJSTypeImpl(context.getDefaultTypeSource()));
      }
      else if (myHasInitializer) {
        JSType initializerType = evaluateInitializerType(context, myInitializerExpressionType);
        if (initializerType != null) {
          initializerType = JSTypeGuardUtil.getBaseTypeOfLiteralType(initializerType);

          final JSType type1 =
            TypeScriptTypeRelations.isTypeAssignableTo(initializerType, context.getDeclaredType(), context.getProcessingContext())
            ? initializerType
            : JSNamedTypeFactory.createType("Array", context.getDefaultTypeSource(), JSContext.INSTANCE);

          return type1;
        }
      }
    }

    final JSType rType = getAssignmentType(context, myInitializerExpressionType);
    if (rType != null) {
      return rType;
    }

    // Reached only when getAssignmentType returns null, i.e. when the context has no declared
    // type.
    return myPrev.apply(context, type);
  }

  @Nullable
  private JSType getAssignmentType(@NotNull final JSApplyTypeOperationContext context,
                                   @NotNull final JSType expressionType) {
    // Auto-typed variables take the base type of the assigned value, except at the declaration
    // place. A declared union is narrowed by the assigned type, and a declared type that is not a
    // union is returned unchanged.
    if (context.isAutoVariableType() && !myDeclarationPlace) {
      final JSType evaluatedType = evaluateInitializerType(context, expressionType);
      if (evaluatedType != null) {
        return JSTypeGuardUtil.getBaseTypeOfLiteralType(evaluatedType);
      }
    }

    final JSType declared = context.getDeclaredType();
    if (declared instanceof JSUnionType) {
      final JSType evaluatedType = evaluateInitializerType(context, expressionType);
      if (evaluatedType != null) {
        return getAssignmentReducedType(context, (JSUnionType)declared, evaluatedType);
      }
    }
    return declared;
  }

  @Override
  @NotNull
  protected Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull final JSInferDecoratorsContext context) {
    // Decorations come from the initializer whenever one exists, even if that set is empty; myPrev
    // is used only when there is no initializer.
    return myHasInitializer ? myInitializerDecorators : myPrev.inferTypeDecorators(context);
  }

  private static boolean isNonEmptyExpression(@Nullable JSExpression initializer) {
    return initializer instanceof JSLiteralExpression ||
           initializer instanceof JSFunctionExpression ||
           initializer instanceof JSObjectLiteralExpression ||
           initializer instanceof JSArrayLiteralExpression ||
           initializer instanceof JSClassExpression;
  }

  @Nullable
  protected JSType evaluateInitializerType(@NotNull JSApplyTypeOperationContext context,
                                           @NotNull JSType expressionType) {
    // In a for-in the component type of the expanded type is returned, and this result may be
    // null.
    final JSType type = context.expandOperationType(expressionType);
    if (myForInStatement) {
      return JSTypeUtils.getIndexableComponentType(type);
    }
    return type;
  }

  @NotNull
  protected JSType getAssignmentReducedType(@NotNull JSApplyTypeOperationContext context,
                                            @NotNull JSUnionType currentType,
                                            @NotNull JSType assignmentType) {
    // An assigned type equivalent to the whole union keeps the union. Never is returned as is, and
    // any keeps the union. Otherwise only members the assigned type may be assigned to remain: for
    // a declared string | number and an assigned number, the result is number.
    if (TypeScriptTypeRelations.getCanonicalType(currentType)
      .isEquivalentTo(TypeScriptTypeRelations.getCanonicalType(assignmentType), context.getProcessingContext(), true)) return currentType;

    if (assignmentType instanceof TypeScriptNeverJSTypeImpl) {
      return assignmentType;
    }

    if (assignmentType instanceof JSAnyType) {
      return currentType;
    }

    final JSType type =
      TypeScriptTypeRelations.filterType(currentType,
                                         t -> TypeScriptTypeRelations.typeMaybeAssignableTo(assignmentType, t, context.getProcessingContext()),
                                         context.getContextReference());

    // If the filter leaves nothing (never), the full declared union is returned so the variable
    // does not become unusable.
    return type instanceof TypeScriptNeverJSTypeImpl ? currentType : type;
  }

  @Override
  public String toString() {
    // Prints nested names, so a chain of operations shows as Outer(Inner(...)).
    return getName() + "(" + myPrev.toString() + ")";
  }
}
