package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeEvaluationFunction;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the generic arguments of a call (explicit or inferred from the arguments) and of the call's qualifier to the
 * types found for a callee.
 */
public abstract class JSGenericTypesEvaluator {
  /** The inference in progress: where generic parameters record the types matched against them. */
  public static final Key<JSGenericMappings> ourGenericArgumentsMapKey = Key.create("js.generic.arguments.map");
  /** Set when a generic parameter was matched in a contravariant position (a parameter of a function type). */
  public static final Key<Boolean> ourHadContravariantGenerics = Key.create("js.generic.had.contravariant");

  /**
   * Told about generic arguments that do not fit their parameters.
   */
  public interface GenericErrorReporter {
    void error(@NotNull String parameter);
  }

  /**
   * How generics are evaluated for a call: whether the call's arguments are used to infer them, which parameter to leave
   * out of the inference (the one whose type is being inferred from the call; -1 for none), and where problems go.
   */
  public static class GenericEvaluationContext {
    @Nullable public final GenericErrorReporter reporter;
    public final boolean inferCallGenerics;
    public final int paramToSkip;

    public GenericEvaluationContext(@Nullable GenericErrorReporter reporter, boolean inferCallGenerics, int paramToSkip) {
      this.reporter = reporter;
      this.inferCallGenerics = inferCallGenerics;
      this.paramToSkip = paramToSkip;
    }

    /**
     * Whether this context says anything beyond the default one.
     */
    public boolean isValid() {
      // The default is no reporter, inference on and no skipped parameter. For example (null,
      // true, -1) is not valid, while (null, false, -1) is.
      return reporter != null || !inferCallGenerics || paramToSkip >= 0;
    }
  }

  /**
   * Holds exactly the values isValid treats as saying nothing.
   */
  public static final GenericEvaluationContext DEFAULT_CONTEXT = new GenericEvaluationContext(null, true, -1);

  @NotNull
  public static JSGenericTypesEvaluator getEvaluator(@Nullable PsiElement context) {
    // Each language dialect supplies its own evaluator for the element.
    return JSDialectSpecificHandlersFactory.forElement(context).getGenericTypeEvaluator();
  }

  /**
   * Whether an inference of generic arguments is going on in the context.
   */
  public static boolean isGenericProcessingInProgress(@Nullable ProcessingContext context) {
    // Only presence is checked, so an empty mapping still counts as in progress. matchGenericTypes
    // puts the previous value back when it ends.
    return context != null && context.get(ourGenericArgumentsMapKey) != null;
  }

  @Nullable
  public JSType evaluateGenerics(@Nullable JSType type, @Nullable JSExpression methodExpression, @Nullable PsiElement resolvedFunction) {
    // Uses DEFAULT_CONTEXT: arguments are used for inference, no parameter is skipped, and no
    // problems are reported.
    return evaluateGenerics(type, methodExpression, resolvedFunction, DEFAULT_CONTEXT);
  }

  @Nullable
  public abstract JSType evaluateGenerics(@Nullable JSType type,
                                          @Nullable JSExpression methodExpression,
                                          @Nullable PsiElement resolvedFunction,
                                          @NotNull GenericEvaluationContext context);

  @Nullable
  public abstract JSType evaluateGenerics(@Nullable JSType type,
                                          @NotNull JSCallItem callItem,
                                          @Nullable PsiElement resolvedFunction,
                                          @NotNull GenericEvaluationContext context);

  /**
   * The function that applies the generics of the call to the types of the callee.
   */
  @NotNull
  public abstract JSGenericTypeEvaluationFunction getEvaluationFunction(@NotNull JSCallLikeExpression callLikeExpression,
                                                                        @NotNull PsiElement resolvedFunctionOrField,
                                                                        @NotNull GenericEvaluationContext context);

  /**
   * The type with the generic arguments the qualifier's type gives (for "list.get" on a List&lt;string&gt;, T is string).
   */
  @NotNull
  public abstract JSType evaluateGenericsFromQualifier(@NotNull JSType type, @NotNull JSExpression qualifier, @NotNull JSExpression methodExpression);
}
