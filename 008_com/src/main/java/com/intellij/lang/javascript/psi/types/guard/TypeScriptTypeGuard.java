package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.guard.operations.JSApplyTypeOperationContext;
import com.intellij.lang.javascript.psi.types.guard.operations.JSConditionalTypeOperationBase;
import com.intellij.lang.javascript.psi.types.guard.operations.JSInferDecoratorsContext;
import com.intellij.lang.javascript.psi.types.guard.operations.JSNarrowTypeByTypePredicateOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiElement;
import gnu.trove.TIntHashSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * The control flow guard of TypeScript: user-defined type predicates ("x is Foo") narrow through calls, "'name' in x"
 * narrows a union to the members with (or without) that property, tests of deeper properties drop the narrowing.
 */
public class TypeScriptTypeGuard extends JSControlFlowTypeGuard {
  public TypeScriptTypeGuard(@NotNull JSReferenceExpression reference) {
    super(reference);
  }

  /**
   * The checker of a TypeScript reference, with the strictness of the file's tsconfig: null checks as configured, and
   * types that evolve with assignments for variables declared without a type under noImplicitAny.
   */
  @NotNull
  public static JSTypeGuardChecker createTypeScriptTypeGuard(@NotNull JSReferenceExpression reference,
                                                             @Nullable JSType startType,
                                                             @Nullable PsiElement resolveElement) {
    // Strictness comes from the tsconfig that applies to the reference's own file.
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(reference.getContainingFile());
    // Evolving types only ever apply to variables; other declarations, or none, keep the declared
    // start type.
    boolean autoTypes = resolveElement instanceof JSVariable && useAutoTypes(reference, resolveElement, config);
    return new JSTypeGuardChecker(reference, startType, autoTypes, autoTypes, TypeScriptConfigUtil.strictNullChecks(reference));
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowByCallExpressionOperation(@NotNull JSTypeOperation prev,
                                                                  @NotNull JSCallExpression callExpression,
                                                                  boolean assumeTrue) {
    // Each position where the reference is passed becomes a candidate. A set, so "f(x, x)" for x
    // gives {0, 1} without duplicates.
    TIntHashSet candidates = new TIntHashSet();
    JSExpression method = callExpression.getMethodExpression();
    // The reference as the call's receiver ("x.isFoo()") is the this-argument a "this is Foo"
    // predicate narrows.
    if (method instanceof JSReferenceExpression && isMatchingReference(myReference, ((JSReferenceExpression)method).getQualifier())) {
      candidates.add(JSNarrowTypeByTypePredicateOperation.THIS_ARGUMENT);
    }
    JSArgumentList argumentList = callExpression.getArgumentList();
    // A call without an argument list counts as having no arguments.
    JSExpression[] arguments = argumentList != null ? argumentList.getArguments() : JSExpression.EMPTY_ARRAY;
    for (int i = 0; i < arguments.length; i++) {
      if (isMatchingReference(myReference, arguments[i])) candidates.add(i);
    }
    // A call that does not mention the reference cannot narrow it, so no operation is added to the
    // chain.
    return candidates.isEmpty() ? prev : new JSNarrowTypeByTypePredicateOperation(prev, callExpression, candidates, assumeTrue);
  }

  /**
   * The arguments are swapped on purpose: the source's reference must be found inside the target.
   */
  @Override
  protected boolean containsMatchingReferenceDiscriminantCandidate(@Nullable PsiElement source, @Nullable PsiElement target) {
    // The target is a deeper property of the source (x.a.b for x).
    return containsMatchingReference(target, source);
  }

  @NotNull
  @Override
  protected JSTypeOperation createNarrowTypeByInKeywordOperation(@NotNull JSTypeOperation prevOperation,
                                                                 @NotNull PsiElement refExpr,
                                                                 @NotNull String name,
                                                                 boolean isTrue) {
    return new NarrowTypeByInKeywordOperation(prevOperation, name, isTrue);
  }

  /**
   * "'name' in x": where it holds, the members of x's union that have (or may have) the property; where not, those that
   * do not have it for sure.
   */
  private static final class NarrowTypeByInKeywordOperation extends JSConditionalTypeOperationBase {
    @NotNull private final String myName;

    private NarrowTypeByInKeywordOperation(@NotNull JSTypeOperation prev, @NotNull String name, boolean assumeTrue) {
      super(prev, assumeTrue);
      myName = name;
    }

    @NotNull
    @Override
    protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
      // Only a union can lose members; any other type passes unchanged, even one that lacks the
      // property.
      if (!(JSTypeGuardUtil.unwrapType(type) instanceof JSUnionType)) return type;
      JSType result = TypeScriptTypeRelations.filterType(type, t -> {
        JSRecordType record = t.asRecordType();
        JSRecordType.PropertySignature property = record.findPropertySignature(myName);
        // An indexer may hold any name, so a member with one stays. "'kind' in x" on A{kind} | B{}
        // keeps A.
        if (myAssumeTrue) return property != null || record.hasIndexers();
        // An optional property may be absent at runtime, so its member stays on both sides.
        return property == null || property.isOptional();
      }, context.getContextReference());
      return context.processNeverType(type, result);
    }

    @Override
    protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
      // Only the name is compared; isInverse checks the assumption.
      return myName.equals(((NarrowTypeByInKeywordOperation)sameTypeOperation).myName);
    }

    @NotNull
    @Override
    protected Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
      Set<TypeDecoration> prev = super.inferTypeDecoratorsImpl(context);
      // "in" throws on null and undefined, so past it the value is neither.
      return mergeSimilarDecorators(JSTypeGuardChecker.NOTNULL_NOTUNDEFINED, prev);
    }
  }
}
