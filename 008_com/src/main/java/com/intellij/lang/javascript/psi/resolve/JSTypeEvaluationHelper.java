/*
 * Applies a stack of pending context elements (calls, property accesses, indexed access, instance
 * or static context, promise unwrapping) to an evaluated type before handing the final type to a
 * JSTypeProcessor. applyContextAndProcess pops one element, applyContextElementAndProcess turns
 * the type into the types that element yields, and each of those goes back into
 * applyContextAndProcess. Once the stack is empty, the type is normalized and processed. Property
 * results may be narrowed by type guards through getGuardedTypeByEvaluateContext,
 * getTypeFromTypeGuard and createGuard, and subclasses can override those steps.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyCallElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyContextUtil;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyIndexedAccessElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyInstanceContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyPropertyElement;
import com.intellij.lang.javascript.psi.resolve.context.JSApplyStaticContextElement;
import com.intellij.lang.javascript.psi.resolve.context.JSUnwrapPromiseTypeElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptMergedTypeImplicitElement;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JavaScriptTypeGuard;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeEvaluationHelper {
  public static final JSTypeEvaluationHelper DEFAULT = new JSTypeEvaluationHelper();

  public JSGenericTypesEvaluator getGenericTypeEvaluator() {
    return TypeScriptGenericTypesEvaluator.getInstance();
  }

  public void applyContextAndProcess(@NotNull JSType type,
                                     @NotNull JSEvaluateContext context,
                                     @Nullable PsiElement source,
                                     @NotNull JSTypeProcessor processor) {
    // Substitution happens before generics are evaluated, so the evaluator and the context
    // elements work on the concrete type.
    if (type instanceof JSEvaluableType) {
      type = type.substitute();
    }

    type = getGenericTypeEvaluator().evaluateGenerics(type, context.getProcessedExpression(), null);
    // The popped element is pushed back only after all recursive work is done. With two pending
    // elements, each nesting level uses one of them, the processor runs at the innermost level
    // (once for each branch a property or array element yields), and the caller gets the whole
    // stack back.
    if (!context.isJSElementsToApplyEmpty()) {
      JSApplyContextElement pop = context.popJSElementToApply();
      applyContextElementAndProcess(pop, type, context, source, processor);
      context.pushJSElementToApply(pop);
      return;
    }

    // A guessed type loses strictness throughout, so it is not passed on as if it had been
    // declared.
    if (context.isTypeGuessed() && type.getSource().isStrict()) type = JSTypeUtils.copyWithStrictRecursive(type, false);

    type = JSCompositeTypeImpl.optimizeTypeForSubstitute(type, context.getProcessedExpression());

    // A fresh object literal stored in a variable is handed on without its freshness.
    if (type instanceof JSFreshObjectLiteralType && context.getSource() instanceof JSVariable) {
      type = ((JSFreshObjectLiteralType)type).removeFreshness();
    }
    processor.process(type, context, source);
  }

  protected void applyContextElementAndProcess(@NotNull JSApplyContextElement pop,
                                               @NotNull JSType type,
                                               @NotNull JSEvaluateContext context,
                                               @Nullable PsiElement source,
                                               @NotNull JSTypeProcessor processor) {
    if (pop instanceof JSApplyCallElement) {
      // When no return type can be found, the fallback is an any type if the callee type is any,
      // not source-strict, not TypeScript, or the call has no method expression. A strict
      // TypeScript type that cannot be called yields never. The result goes on with no source.
      JSType returnType = JSTypeUtils.tryGetReturnType(type, (JSApplyCallElement)pop);
      if (returnType == null) {
        JSExpression expression = ((JSApplyCallElement)pop).getMethodExpression();
        returnType = (type instanceof JSAnyType) || !type.isSourceStrict() || !type.isTypeScript() || expression == null
                     ? JSAnyType.get(expression, false)
                     : new TypeScriptNeverJSTypeImpl(expression);
      }
      applyContextAndProcess(returnType, context, null, processor);
    }
    else if (pop instanceof JSApplyPropertyElement) {
      // Each property type goes through type-guard narrowing with its own element, and that
      // element becomes the source for the next step.
      JSApplyContextUtil.processProperty((JSApplyPropertyElement)pop, type, (t, e) -> applyContextAndProcess(
        getGuardedTypeByEvaluateContext(t, context, e), context, e, processor));
    }
    else if (pop instanceof JSApplyIndexedAccessElement) {
      // Each destructured array element type goes on with no source, so no guard narrowing uses a
      // source here.
      JSApplyContextUtil.processDestructuringArray((JSApplyIndexedAccessElement)pop, type, it -> applyContextAndProcess(it, context, null, processor));
    }
    else if (pop instanceof JSApplyInstanceContextElement) {
      JSCallItem callItem = ((JSApplyInstanceContextElement)pop).getCallItem();
      boolean processed = false;
      if (callItem != null) {
        JSType returnType = JSTypeUtils.getReturnType(type, callItem);
        if (returnType != null && !(returnType instanceof JSVoidType)) {
          // A void constructor result is not processed, so the instance-context fallback below
          // applies to it.
          processed = true;
          applyContextAndProcess(returnType, context, source, processor);
        }
      }

      // Only named types can be switched to instance context. Any other type with no usable
      // constructor result stops here, and the processor never sees it.
      if (!processed && type instanceof JSNamedType && ((JSNamedType)type).isStaticOrInstance() != JSContext.INSTANCE) {
        type = ((JSNamedType)type).copyWithJSContext(JSContext.INSTANCE);
        applyContextAndProcess(type, context, source, processor);
      }
    }
    else if (pop instanceof JSApplyStaticContextElement) {
      // Switches a named type to static context. A type that is already static, or is not named,
      // is dropped and not processed.
      if (type instanceof JSNamedType && ((JSNamedType)type).isStaticOrInstance() != JSContext.STATIC) {
        type = ((JSNamedType)type).copyWithJSContext(JSContext.STATIC);
        applyContextAndProcess(type, context, source, processor);
      }
    }
    else if (pop instanceof JSUnwrapPromiseTypeElement) {
      // A type with no promise component is dropped instead of going on unchanged.
      JSType unwrapped = JSTypeUtils.getPromiseComponentTypeOrNull(type);
      if (unwrapped != null) {
        applyContextAndProcess(unwrapped, context, source, processor);
      }
    }
  }

  @Nullable
  @Contract("!null,_,_->!null")
  protected JSType getGuardedTypeByEvaluateContext(@Nullable JSType type,
                                                   @NotNull JSEvaluateContext context,
                                                   @Nullable PsiElement source) {
    // The context's resolved source is preferred. The given source is used only when the context
    // has none and that source is valid and is not the explicit-type marker.
    PsiElement resolvedElement = context.getSource();

    if (resolvedElement == null &&
        source != null &&
        source != JSTypeEvaluator.EXPLICIT_TYPE_MARKER_ELEMENT &&
        source.isValid()) {
      resolvedElement = source;
    }
    if (resolvedElement != null) {
      JSReferenceExpression expression = context.getProcessedExpression();
      // Narrowing happens only when there is a processed reference, guard use is allowed, and no
      // context elements are pending, which means the type is the final one for that reference.
      // When the guard gives null, the input type is kept.
      if (expression != null && shouldGetTypeFromTypeGuard(context) && context.isJSElementsToApplyEmpty()) {
        PsiElement namedCandidate = resolvedElement;
        // In order to properly query the type guard and determine if the reference
        // refers to the element declaration, we need to choose the appropriate element.
        // For merged elements, the explicit element serves as this element,
        // while the type guard refers to the merged element
        if (resolvedElement instanceof TypeScriptMergedTypeImplicitElement) {
          namedCandidate = ObjectUtils.coalesce(((TypeScriptMergedTypeImplicitElement)resolvedElement).getExplicitElement(), resolvedElement);
        }
        JSType guardType = getTypeFromTypeGuard(namedCandidate, expression, type, resolvedElement);
        return guardType == null ? type : guardType;
      }
    }
    return type;
  }

  protected boolean shouldGetTypeFromTypeGuard(@NotNull JSEvaluateContext context) {
    // By default, guard narrowing is tied to AST access being allowed, so narrowing never asks for
    // AST access that the context forbids.
    return context.isAstAccessAllowed();
  }


  @Nullable
  public JSType getTypeFromTypeGuard(@NotNull PsiElement namedElement,
                                     @Nullable JSReferenceExpression expression,
                                     @Nullable JSType preprocessedType,
                                     @Nullable PsiElement resolvedElement) {
    PsiElement namedCandidate = namedElement;

    // Without an expression, or when the guard checker is not available for this element, the
    // preprocessed type is returned unchanged.
    if (expression != null && JSTypeGuardChecker.isAvailable(expression, namedCandidate)) {
      JSTypeGuardChecker typeChecker = createGuard(expression, preprocessedType, resolvedElement);

      return typeChecker.getNarrowedType();
    }
    return preprocessedType;
  }

  @NotNull
  protected JSTypeGuardChecker createGuard(@NotNull JSReferenceExpression reference,
                                                @Nullable JSType startType,
                                                @Nullable PsiElement resolveElement) {
    // The checker starts from the given type and takes its automatic-variable-type setting from
    // the reference and the resolved element.
    return new JSTypeGuardChecker(reference, startType, false, JavaScriptTypeGuard.useAutoVariableType(reference, resolveElement), false);
  }
}
