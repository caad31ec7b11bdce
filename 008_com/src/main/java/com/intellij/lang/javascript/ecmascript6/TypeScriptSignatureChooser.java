/*
 * Resolves which TypeScript function, call signature or construct signature a call or `new`
 * expression refers to, and compares signatures by arity and parameter types. Entry points such as
 * resolveAnyFunction and resolveFunctions resolve the callee, gather candidate signatures from
 * classes, interfaces, type aliases, object type literals and `typeof` types, and then let
 * JSTypeSignatureChooser pick one overload. Overload choice for a call expression is cached per
 * expression and dropped on any PSI modification. The recursive walk over type elements passes one
 * visited set through alias and `typeof` steps so that cyclic type references end with an empty
 * result.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeWithSignature;
import com.intellij.lang.javascript.ecmascript6.types.TypeScriptOverloadContextualType;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitOverloadedAliasElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOfJSTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for function chooser and overloading resolution.
 */
public class TypeScriptSignatureChooser {

  /**
   * Elements that are not TypeScriptCompileTimeType get key -1 and sort before those that are (key
   * 1); ties are then broken the same way, with non-modules before TypeScriptModule elements.
   */
  private static final Comparator<PsiElement> FUNCTIONS_FIRST = Comparator
    .comparing((PsiElement el) -> el instanceof TypeScriptCompileTimeType ? 1 : -1)
    .thenComparing((PsiElement el) -> el instanceof TypeScriptModule ? 1 : -1);
  /**
   * Applies FUNCTIONS_FIRST to resolve-result processors by comparing the elements they resolved
   * to.
   */
  public static final Comparator<ResolveResultSink.JSResolveResultForSymbolProcessor> FUNCTIONS_FIRST_RESOLVE_RESULT =
    (o1, o2) -> FUNCTIONS_FIRST.compare(o1.getResolveResult().getElement(), o2.getResolveResult().getElement());

  /**
   * Sentinel for "no upper bound on arguments", returned by the max-count methods when a rest
   * parameter or an open-ended tuple accepts any number of arguments.
   */
  public static final int HAS_REST_ARG = Integer.MAX_VALUE;

  /**
   * The candidate must be a TypeScriptFunction, because the cast below is unchecked. Null argument
   * types are treated as an empty list. The chooser is asked to pick among the overload
   * declarations only, not the implementation itself.
   */
  @NotNull
  public static JSResolveResult getOverloadSignatureForImplementation(@NotNull PsiElement functionCandidate,
                                                                      @Nullable List<JSType> argumentTypes) {
    List<TypeScriptFunction> overloads = ((TypeScriptFunction)functionCandidate).getOverloadDeclarations();

    final JSFunctionItem resolved =
      new JSTypeSignatureChooser(functionCandidate, ContainerUtil.notNullize(argumentTypes), null, JSTypeDeclaration.EMPTY_ARRAY).chooseOverloadFunction(
        overloads, true);
    JSResolveResult result;
    if (resolved != null) {
      result = new JSResolveResult(resolved);
    }
    else {
      // With no matching overload there is still an element to point at: the first overload
      // declaration, or the candidate itself if it has none. The result carries the mismatch
      // message key so that callers can report it.
      PsiElement incorrectResult = overloads.size() > 0 ? overloads.get(0) : functionCandidate;
      result = new JSResolveResult(incorrectResult, null, "javascript.argument.types.mismatch");
    }
    return result;
  }

  /**
   * Null and any element that is not a TypeScriptFunction give false.
   */
  public static boolean isOverloadImplementation(@Nullable PsiElement function) {
    return function instanceof TypeScriptFunction && ((TypeScriptFunction)function).isOverloadImplementation();
  }

  /**
   * Returns one decorator per parameter, in parameter order. A null substitutor or a type left
   * unchanged keeps the original decorator object.
   */
  @NotNull
  public static List<JSParameterTypeDecorator> getTypeDecoratorsWithAppliedGenerics(@NotNull JSParameterItem[] parameters,
                                                                                    @Nullable JSTypeSubstitutor genericArguments) {
    List<JSParameterTypeDecorator> parameterTypes = ContainerUtil.newArrayListWithCapacity(parameters.length);
    for (JSParameterItem p : parameters) {
      JSParameterTypeDecorator decorator = p.getTypeDecorator();
      final JSType oldType = decorator.getSimpleType();
      final JSType type = JSTypeUtils.applyGenericArguments(oldType, genericArguments);
      // Reference comparison: a new decorator is only wrapped when applyGenericArguments returned
      // a different type object.
      final JSParameterTypeDecorator newDecorator = oldType == type ? decorator : new JSParameterTypeDecoratorImpl(decorator, type);
      parameterTypes.add(newDecorator);
    }
    return parameterTypes;
  }

  /**
   * Only a reference used directly as the callee of a call or `new` expression is handled;
   * anything else gives an empty list. The result is either every constructor of the resolved
   * classes (for `new`) or at most one chosen call signature.
   */
  @NotNull
  public static List<JSFunctionWithSubstitutor> resolveConstructorOrCallSignature(@NotNull PsiElement referenceExpression) {
    if (!(referenceExpression instanceof JSReferenceExpression) || !(referenceExpression.getParent() instanceof JSCallExpression)) {
      return ContainerUtil.emptyList();
    }

    final JSCallExpression callExpression = (JSCallExpression)referenceExpression.getParent();
    ResolveResult[] resolveResults = ((JSReferenceExpression)referenceExpression).multiResolve(false);
    // Implicit overloaded alias proxies are replaced by the elements they stand for, and
    // hasAliases is kept because it changes the single-function check below.
    final boolean hasAliases =
      Arrays.stream(resolveResults).anyMatch(r -> (r.getElement() instanceof TypeScriptProxyImplicitElementWithBackingItem));
    if (hasAliases) {
      resolveResults = TypeScriptImplicitOverloadedAliasElement.unwrapElements(resolveResults);
    }
    final Collection<PsiElement> elements = JSResolveResult.toElements(resolveResults);

    // For `new X()` the ES6 constructors of resolved classes come first. If none are found,
    // control falls through to the call-signature path, which can still pick construct signatures
    // from a variable or interface type.
    if (callExpression instanceof JSNewExpression) {
      final List<JSFunctionItem> resolveElements = getConstructorsForResolveElements((JSExpression)referenceExpression, elements);
      if (resolveElements.size() > 0) {
        return ContainerUtil.map(resolveElements, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
      }
    }

    // Only a single resolved element is considered. A plain JSFunction reached without aliases is
    // left out here and gives an empty list; other elements, or functions reached through an
    // alias, are passed to getCallSignatures only in a TypeScript dialect file.
    if (elements.size() == 1) {
      final PsiElement functionCandidate = ContainerUtil.getFirstItem(elements);
      if (functionCandidate != null && (!(functionCandidate instanceof JSFunction) || hasAliases) &&
          DialectDetector.isTypeScript(functionCandidate)) {
        return getCallSignatures(functionCandidate, callExpression);
      }
    }

    return ContainerUtil.emptyList();
  }

  /**
   * Collects the ES6 constructors of every JSClass among the elements, resolved in the context of
   * the given expression. Non-class elements are skipped, and constructor results that are not
   * JSFunctionItem are dropped, so the list can be shorter than the number of classes.
   */
  @NotNull
  private static List<JSFunctionItem> getConstructorsForResolveElements(@NotNull final JSExpression parent,
                                                                        @NotNull Collection<PsiElement> elements) {
    if (!elements.isEmpty()) {
      List<PsiElement> result = ContainerUtil.newSmartList();
      for (PsiElement psiElement : elements) {
        if (psiElement instanceof JSClass) {
          ResolveResult[] results = JSClassUtils.resolveES6Constructor((JSClass)psiElement, parent);
          final Collection<PsiElement> resolvedElements = JSResolveResult.toElements(results);
          if (!resolvedElements.isEmpty()) {
            result.addAll(resolvedElements);
          }
        }
      }

      if (result.size() > 0) {
        return ContainerUtil.mapNotNull(result, el -> el instanceof JSFunctionItem ? (JSFunctionItem)el : null);
      }
    }

    return ContainerUtil.emptyList();
  }

  /**
   * Computes every possible function for the candidate, lets a chooser bound to the call pick one,
   * then finds the entry that owns the chosen item so that its type substitutor is kept. Returns
   * zero or one element.
   */
  @NotNull
  private static List<JSFunctionWithSubstitutor> getCallSignatures(@NotNull final PsiElement functionCandidate,
                                                                   @NotNull final JSCallExpression callExpression) {
    final JSExpression methodExpression = callExpression.getMethodExpression();
    final Collection<JSFunctionWithSubstitutor> functionWithSubstitutors =
      JSStubBasedPsiTreeUtil.calculatePossibleFunctions(functionCandidate, methodExpression, false);
    final List<JSFunctionItem> functionItems = ContainerUtil.map(functionWithSubstitutors, el -> el.myFunctionItem);
    final JSFunctionItem functionItem = new JSTypeSignatureChooser(callExpression).chooseOverloadFunction(functionItems, true);
    if (functionItem != null) {
      for (JSFunctionWithSubstitutor withSubstitutor : functionWithSubstitutors) {
        // Identity match works because the chooser returns one of the items taken from this same
        // collection.
        if (withSubstitutor.myFunctionItem == functionItem) {
          return ContainerUtil.createMaybeSingletonList(withSubstitutor);
        }
      }
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Counts leading parameters until the first optional or rest one. Required parameters after that
   * point are not counted: (a, b?, c) gives 1, and (...r) gives 0.
   */
  public static int getMinArgumentCount(@NotNull List<? extends JSParameterTypeDecorator> parameters) {
    if (parameters.size() == 0) return 0;
    int minArgumentCount = 0;
    for (JSParameterTypeDecorator element : parameters) {
      if (element.isOptional() || element.isRest()) {
        break;
      }

      minArgumentCount++;
    }
    return minArgumentCount;
  }

  /**
   * The maximum is the parameter count, or HAS_REST_ARG for a trailing rest parameter. If a trailing
   * rest parameter is a tuple, its length replaces it: (a, ...t: [x, y]) gives 1 + 2 = 3.
   */
  public static int getMaxArgumentCount(@NotNull List<? extends JSParameterTypeDecorator> parameters) {
    final int size = parameters.size();
    if (size == 0) return 0;
    JSParameterTypeDecorator lastParameter = ContainerUtil.getLastItem(parameters);
    // After the size check this is reached only when the last list entry is itself null; such an
    // entry counts like a plain parameter.
    if (lastParameter == null) return size;
    if (lastParameter.isRest()) {
      final JSType restType = lastParameter.getSimpleType();
      // The rest parameter is not counted itself; the tuple length is added to the size - 1
      // preceding parameters.
      return restType instanceof JSTupleType ? getMaxCountWithTuple(size - 1, restType) : HAS_REST_ARG;
    }
    return size;
  }

  /**
   * Same rule as the list overload, for raw parameter items: (a, b, c?) gives 2.
   */
  public static int getMinArgumentCount(@NotNull JSParameterItem[] parameters) {
    if (parameters.length == 0) return 0;
    int minArgumentCount = 0;
    for (JSParameterItem element : parameters) {
      if (element.isOptional() || element.isRest()) {
        break;
      }

      ++minArgumentCount;
    }
    return minArgumentCount;
  }

  /**
   * Adding the tuple's maximum to the count of earlier parameters would overflow when the tuple is
   * unbounded, so Integer.MAX_VALUE maps straight to HAS_REST_ARG. A non-tuple type adds nothing
   * and returns length unchanged.
   */
  private static int getMaxCountWithTuple(int length, @Nullable JSType type) {
    if (type instanceof JSTupleType) {
      final int maxLength = ((JSTupleType)type).getMaxLength();
      return maxLength == Integer.MAX_VALUE ? HAS_REST_ARG : length + maxLength;
    }

    return length;
  }

  /**
   * Returns the first signature, in list order, that compareSignaturesIdentical accepts against
   * the given one; returns null for an empty list or when nothing matches.
   */
  @Nullable
  public static JSRecordType.CallSignature findMatchedSignature(@NotNull List<? extends JSRecordType.CallSignature> signatures,
                                                                @NotNull JSRecordType.CallSignature signature,
                                                                boolean partialMatch,
                                                                boolean ignoreReturnType) {
    for (JSRecordType.CallSignature type : signatures) {
      if (compareSignaturesIdentical(type, signature, partialMatch, ignoreReturnType)) {
        return type;
      }
    }
    return null;
  }

  /**
   * Each row of the table is a list of signatures. Row workingIndex contributes the given
   * signature itself; every other row contributes its first partial match with return types
   * ignored. One row without a match empties the whole result, so a non-empty result always has
   * one entry per row. An empty table gives an empty list.
   */
  @NotNull
  public static List<JSRecordType.CallSignature> findMatchingSignatures(@NotNull List<? extends List<JSRecordType.CallSignature>> table,
                                                                        @NotNull JSRecordType.CallSignature signature,
                                                                        int workingIndex) {
    List<JSRecordType.CallSignature> result = ContainerUtil.newSmartList();

    for (int i = 0; i < table.size(); i++) {
      List<JSRecordType.CallSignature> signatures = table.get(i);

      // A workingIndex outside the table makes every row go through findMatchedSignature.
      JSRecordType.CallSignature matched = i == workingIndex ? signature : findMatchedSignature(signatures, signature, true, true);
      if (matched == null) {
        return ContainerUtil.emptyList();
      }
      result.add(matched);
    }

    return result;
  }

  /**
   * Checks that source can stand in for target. An equivalent pair passes at once; otherwise the
   * arity shapes must match, then each source parameter type must be related to the target
   * parameter at the same index, and finally, unless ignored, the return types.
   */
  private static boolean compareSignaturesIdentical(@NotNull JSRecordType.CallSignature source,
                                                    @NotNull JSRecordType.CallSignature target,
                                                    boolean partialMatch,
                                                    boolean ignoreReturnType) {
    if (source.isEquivalentTo(target, true)) {
      return true;
    }

    if (!isMatchingSignature(source, target, partialMatch)) {
      return false;
    }

    List<JSParameterTypeDecorator> lParameters = source.getParameterTypeDecorators();
    List<JSParameterTypeDecorator> rParameters = target.getParameterTypeDecorators();

    int rLength = rParameters.size();

    // The source element is only used as the context for creating an any type when the target has
    // no rest parameter.
    PsiElement element = source.getMemberSource().getSingleElement();
    for (int i = 0; i < lParameters.size(); i++) {
      JSParameterTypeDecorator lDecorator = lParameters.get(i);
      JSParameterTypeDecorator rDecorator = rLength > i ? rParameters.get(i) : null;

      JSType lParameterType = lDecorator.getSimpleType();
      // Source indexes beyond the target's parameter list are compared against the target's rest
      // element type, or against any if the target's last parameter is not a rest parameter. With
      // source (a, b, c) and target (x, ...r: string[]), index 2 compares c with string.
      JSType rParameterType = rDecorator == null ? getRestComponentType(rParameters, element) : rDecorator.getSimpleType();

      if (!TypeScriptTypeRelations.isTypeRelatedTo(lParameterType, rParameterType, null)) {
        return false;
      }
    }

    if (!ignoreReturnType) {
      final JSType sourceReturnType = source.getReturnType();
      final JSType targetReturnType = target.getReturnType();

      return TypeScriptTypeRelations.isTypeRelatedTo(sourceReturnType, targetReturnType, null);
    }

    return true;
  }

  /**
   * Element type used for arguments past the declared parameters. An empty list gives null. A
   * typed rest parameter gives its indexable component, such as string for string[]. Anything
   * else, including an untyped rest parameter, gives any created from the context element.
   */
  @Nullable
  public static JSType getRestComponentType(@NotNull List<? extends JSParameterTypeDecorator> parameters, PsiElement context) {
    final int size = parameters.size();
    if (size == 0) {
      return null;
    }

    JSParameterTypeDecorator last = parameters.get(size - 1);
    return last.isRest() && last.getSimpleType() != null ? JSTypeUtils.getIndexableComponentType(last.getSimpleType()) : JSAnyType.get(context, true);
  }

  /**
   * Arity check only, without types. Equal parameter count, equal minimum count and equal rest
   * flag always match. In partial mode, source may also have a rest parameter the target lacks, or
   * the same rest flag with at least as many parameters, as long as its minimum is not higher.
   * Example: source (a, b?) against target (a) has minimums 1 and 1 and sizes 2 and 1, so it fails
   * in exact mode and passes in partial mode.
   */
  public static boolean isMatchingSignature(@NotNull JSRecordType.CallSignature source,
                                            @NotNull JSRecordType.CallSignature target,
                                            boolean partial) {
    List<JSParameterTypeDecorator> sourceParameters = source.getParameterTypeDecorators();
    int minSource = getMinArgumentCount(sourceParameters);

    List<JSParameterTypeDecorator> targetParameters = target.getParameterTypeDecorators();
    int minTarget = getMinArgumentCount(targetParameters);

    boolean sourceHasRestParameter = hasRestParameter(sourceParameters);
    boolean targetHasRestParameter = hasRestParameter(targetParameters);
    if (sourceParameters.size() == targetParameters.size() && minSource == minTarget && sourceHasRestParameter == targetHasRestParameter) {
      return true;
    }
    if (!partial) {
      return false;
    }
    if ((minSource <= minTarget)) {
      if (sourceHasRestParameter && !targetHasRestParameter) {
        return true;
      }
      if (sourceHasRestParameter == targetHasRestParameter) {
        return sourceParameters.size() >= targetParameters.size();
      }
    }
    return false;
  }

  /**
   * Only the last parameter can make a list variadic; an empty list has none.
   */
  private static boolean hasRestParameter(@NotNull List<JSParameterTypeDecorator> parameters) {
    return parameters.size() != 0 && parameters.get(parameters.size() - 1).isRest();
  }

  /**
   * Replaces, anywhere in the type tree, each overload contextual type recorded for this exact
   * call item (reference identity) with the type of the signature whose function is equivalent to
   * the candidate, evaluated with generics at the recorded argument index. Other nodes, and all
   * nodes when the candidate is null or no signature matches, stay unchanged. A null type gives
   * null.
   */
  @Nullable
  public static JSType mapContextualTypeForOverload(@Nullable JSType jsType,
                                                    @Nullable PsiElement functionCandidate,
                                                    @Nullable JSCallItem callItem) {
    if (jsType == null) {
      return null;
    }

    return jsType.transformTypeHierarchy((Function<JSType, JSType>)el -> {
      if (el instanceof TypeScriptOverloadContextualType && callItem == ((TypeScriptOverloadContextualType)el).getExpression()) {
        TypeScriptOverloadContextualType contextualType = (TypeScriptOverloadContextualType)el;
        if (functionCandidate != null) {
          for (JSTypeWithSignature signature : contextualType.getTypes()) {
            if (functionCandidate.getManager().areElementsEquivalent(functionCandidate, signature.getFunction())) {
              // The first equivalent signature wins; later signatures of the same function are not
              // looked at.
              return signature.evaluateGenerics(contextualType.getExpression(), contextualType.getIndex(), true);
            }
          }
        }
      }

      return el;
    });
  }

  /**
   * Key under which the chosen overload is stored on the call-like expression itself.
   */
  public static final Key<ParameterizedCachedValue<JSFunctionItem, Pair<List<? extends JSFunctionItem>, JSCallLikeExpression>>>
    RESOLVE_OVERLOAD_KEY = Key.create("ts.resolve.overloads.signature");

  /**
   * The pair of functions and expression is only read when the value is computed. Until the next
   * PSI modification, later calls for the same expression return the cached choice whatever
   * function list they pass, so callers are expected to pass the same candidates for a given
   * expression.
   */
  @Nullable
  public static JSFunctionItem resolveOverloads(@NotNull JSCallLikeExpression callLikeExpression,
                                                @NotNull List<? extends JSFunctionItem> functions) {
    final CachedValuesManager manager = CachedValuesManager.getManager(callLikeExpression.getProject());
    return manager.getParameterizedCachedValue(callLikeExpression, RESOLVE_OVERLOAD_KEY,
                                               RESOLVE_OVERLOAD_CACHE,false, Pair.create(functions, callLikeExpression));
  }

  /**
   * Computes the overload choice for the pair. Unlike getCallSignatures, the chooser is called
   * with false as its second argument. The result depends on the global modification count, so any
   * PSI change invalidates it.
   */
  private static final ParameterizedCachedValueProvider<JSFunctionItem, Pair<List<? extends JSFunctionItem>, JSCallLikeExpression>>
    RESOLVE_OVERLOAD_CACHE = pair -> {
    final List<? extends JSFunctionItem> functions = pair.getFirst();
    final JSCallLikeExpression callLikeExpression = pair.getSecond();
    final JSFunctionItem element = new JSTypeSignatureChooser(callLikeExpression).chooseOverloadFunction(functions, false);
    return CachedValueProvider.Result.create(element, PsiModificationTracker.MODIFICATION_COUNT);
  };

  /**
   * Returns the element's functions only when its type is purely callable. A null element, an
   * untyped element, or a type that cannot have call signatures gives an empty list.
   */
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> getFunctionsExcludeNonFunctionsInType(@Nullable final PsiElement psiElement) {
    if (psiElement == null) return ContainerUtil.emptyList();
    JSType jsType = JSTypeUtils.getTypeOfElement(psiElement);
    if (jsType == null) return ContainerUtil.emptyList();

    jsType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(jsType);
    if (!typeCanHaveExplicitCallSignatures(jsType, false)) {
      return Collections.emptyList();
    }
    // A record type with any member that is not a call signature, such as an object type with a
    // call signature and a property, gives an empty list. A record with no members passes, and
    // evaluable-only types skip this check.
    if (!(jsType instanceof JSEvaluableOnlyType)) {
      JSRecordType recordType = jsType.asRecordType();
      List<JSRecordType.TypeMember> members = recordType.getTypeMembers();
      List<JSRecordType.CallSignature> signatures = recordType.getCallSignatures();
      if (members.size() > 0 && signatures.size() != members.size()) return ContainerUtil.emptyList();
    }
    return JSStubBasedPsiTreeUtil.calculatePossibleFunctions(psiElement, null, true);
  }

  /**
   * Accepts only a call whose callee is a reference and which is not the argument of a decorator.
   * A `new` call yields a result only when exactly one constructor or signature was found; other
   * calls resolve the reference to one element and list all its possible functions, including raw
   * signatures.
   */
  @NotNull
  public static List<? extends JSFunctionItem> resolveFunctions(@Nullable PsiElement callExpressionCandidate) {
    if (!(callExpressionCandidate instanceof JSCallExpression)) return ContainerUtil.emptyList();

    JSCallExpression callExpression = (JSCallExpression)callExpressionCandidate;
    if (callExpression.getParent() instanceof ES6Decorator) return ContainerUtil.emptyList();

    JSExpression methodExpression = callExpression.getMethodExpression();
    if (!(methodExpression instanceof JSReferenceExpression)) return ContainerUtil.emptyList();

    if (callExpression instanceof JSNewExpression) {
      final List<JSFunctionWithSubstitutor> functionWithSubstitutors = resolveConstructorOrCallSignature(methodExpression);
      return functionWithSubstitutors.size() != 1 ? ContainerUtil.emptyList() :
             ContainerUtil.map(functionWithSubstitutors, el -> el.myFunctionItem);
    }

    ResolveResult[] results = ((JSReferenceExpression)methodExpression).multiResolve(false);
    PsiElement resolve = JSResolveResult.resolve(results);
    if (resolve == null) return ContainerUtil.emptyList();

    return ContainerUtil.map(JSStubBasedPsiTreeUtil.calculatePossibleFunctions(resolve, methodExpression, true), el -> el.myFunctionItem);
  }

  /**
   * An object that is already a function item is returned as is. Otherwise a non-expression
   * context is first replaced by its own context, and the call must be the context of that
   * element; a context that is itself a call gives null. One candidate is returned directly, and
   * several go through the cached overload choice.
   */
  @Nullable
  public static JSFunctionItem resolveAnyFunction(@Nullable PsiElement object, @Nullable PsiElement context) {
    if (object instanceof JSFunctionItem) {
      return (JSFunctionItem) object;
    }
    if (context == null) return null;
    if (!(context instanceof JSExpression)) {
      context = context.getContext();
    }
    PsiElement callCandidate = context != null && !(context instanceof JSCallExpression) ? context.getContext() : null;
    if (!(callCandidate instanceof JSCallExpression)) return null;

    final JSCallExpression callExpression = (JSCallExpression)callCandidate;

    final List<? extends JSFunctionItem> relatedFunctions = resolveFunctions(callExpression);
    if (relatedFunctions.isEmpty()) return null;
    if (relatedFunctions.size() == 1) return relatedFunctions.get(0);

    return resolveOverloads(callExpression, relatedFunctions);
  }

  /**
   * A declared type annotation is followed as a type element. Without one, inferred call
   * signatures are used only when raw signatures are requested: the variable's type is expanded
   * and each call signature of the same kind as the call (`new` or plain) contributes its source
   * element if that element is a function item, with an empty substitutor.
   */
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> calculatePossibleFunctionForVariable(@NotNull JSFieldVariable element,
                                                                         @Nullable PsiElement methodExpression,
                                                                         @Nullable Set<PsiElement> visited,
                                                                         boolean includeRawSignatures) {
    PsiElement typeElement = element.getTypeElement();
    if (typeElement != null) {
      return calculatePossibleFunctionForTypeElement(typeElement, methodExpression, visited, includeRawSignatures);
    }

    if (!includeRawSignatures) return ContainerUtil.emptyList();

    JSType type = element.getJSType();
    JSType expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    final boolean isNew = isNewExpression(methodExpression);
    if (!typeCanHaveExplicitCallSignatures(expanded, isNew)) return Collections.emptyList();

    List<JSRecordType.CallSignature> signatures = expanded.asRecordType().getCallSignatures();
    if (signatures.isEmpty()) return ContainerUtil.emptyList();

    List<JSFunctionItem> results = ContainerUtil.newArrayList();
    for (JSRecordType.CallSignature member : signatures) {
      // Construct signatures are kept only for `new`, plain call signatures only for ordinary
      // calls.
      if (isNew != member.hasNew()) continue;

      PsiElement singleElement = member.getMemberSource().getSingleElement();
      if (singleElement instanceof JSFunctionItem) {
        results.add((JSFunctionItem)singleElement);
      }
    }

    return ContainerUtil.map(results, el -> new JSFunctionWithSubstitutor(el, JSTypeSubstitutor.EMPTY));
  }

  /**
   * Dispatches on the kind of type element: a named type reference, a function type, an object
   * type literal, or a `typeof` query; every other kind gives an empty list. Whether the call uses
   * `new` is worked out once here and passed down.
   */
  @NotNull
  private static Collection<JSFunctionWithSubstitutor> calculatePossibleFunctionForTypeElement(@Nullable PsiElement typeElement,
                                                                               @Nullable PsiElement methodExpression,
                                                                               @Nullable Set<PsiElement> visited,
                                                                               boolean includeRawSignatures) {
    if (typeElement == null) {
      return ContainerUtil.emptyList();
    }

    final boolean hasNew = isNewExpression(methodExpression);

    if (typeElement instanceof TypeScriptSingleType) {
      return getSignaturesForSingleType((TypeScriptSingleType)typeElement, hasNew, methodExpression, visited, includeRawSignatures);
    }
    else if (typeElement instanceof JSFunction) {
      return ContainerUtil.newArrayList(JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR.fun((JSFunctionItem)typeElement));
    }
    else if (typeElement instanceof TypeScriptObjectType) {
      return getCallSignatures((TypeScriptObjectType)typeElement, hasNew);
    }
    else if (typeElement instanceof TypeScriptTypeofType) {
      String refExpression = ((TypeScriptTypeofType)typeElement).getReferenceText();
      if (StringUtil.isEmpty(refExpression)) return Collections.emptyList();

      final Collection<? extends PsiElement> elements = TypeScriptTypeOfJSTypeImpl.getTypeOfResultElements(typeElement, refExpression);
      // The visited set is created lazily and then shared with every recursive step, so one set
      // covers the whole walk.
      if (visited == null) {
        visited = ContainerUtil.newTroveSet();
      }
      // Reaching the same `typeof` element twice means a cycle, for example two variables typed as
      // `typeof` each other, and the walk returns nothing.
      if (!visited.add(typeElement)) return Collections.emptyList();
      final Set<PsiElement> finalVisited = visited;
      return elements.stream()
        .flatMap(el -> JSStubBasedPsiTreeUtil.calculatePossibleFunctions(el, methodExpression, finalVisited, includeRawSignatures).stream())
        .collect(Collectors.toList());
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Accepts either the call expression itself or its callee, whose parent is then checked; null
   * gives false.
   */
  protected static boolean isNewExpression(@Nullable PsiElement methodExpression) {
    PsiElement callExpressionCandidate =
      methodExpression instanceof JSCallExpression ? methodExpression :
      methodExpression == null ? null :
      methodExpression.getParent();
    return callExpressionCandidate instanceof JSNewExpression;
  }

  /**
   * Resolves the named type and gathers signatures from each resolved declaration. An alias is
   * followed into its aliased declaration, an interface gives its own and inherited signatures of
   * the matching kind, and any other declaration contributes nothing. A name that is missing or
   * resolves to nothing gives an empty list.
   */
  @NotNull
  private static Collection<JSFunctionWithSubstitutor> getSignaturesForSingleType(@NotNull TypeScriptSingleType singleType,
                                                                      boolean isNewExpression,
                                                                      @Nullable PsiElement methodExpression,
                                                                      @Nullable Set<PsiElement> visited,
                                                                      boolean includeRawSignatures) {
    final JSTypeDeclaration[] typeArguments = singleType.getTypeArguments();
    final List<JSType> genericArguments = TypeScriptGenericTypesEvaluator.getTypeArgumentsForDeclarations(typeArguments, null);

    final String qualifiedTypeName = singleType.getQualifiedTypeName();
    if (qualifiedTypeName == null) {
      return ContainerUtil.emptyList();
    }
    final JSTypeResolveResult result = TypeScriptImportHandler.getInstance().resolveTypeName(qualifiedTypeName, singleType);
    if (!result.hasElements()) {
      return ContainerUtil.emptyList();
    }

    Collection<JSFunctionWithSubstitutor> allSignatures = ContainerUtil.newArrayList();
    for (PsiElement currentElement : result.getElements()) {
      Collection<JSFunctionWithSubstitutor> signatures = ContainerUtil.emptyList();
      if (currentElement instanceof TypeScriptTypeAlias) {
        final JSTypeDeclaration aliasedType = ((TypeScriptTypeAlias)currentElement).getTypeDeclaration();
        if (aliasedType != null) {
          if (visited == null) {
            visited = ContainerUtil.newTroveSet();
          }
          // The guard key is this type reference. On a revisit the whole method returns empty,
          // dropping any signatures already gathered from earlier resolved elements.
          if (!visited.add(singleType)) return Collections.emptyList();

          signatures = calculatePossibleFunctionForTypeElement(aliasedType, methodExpression, visited, includeRawSignatures);
        }
        else {
          signatures = ContainerUtil.emptyList();
        }
      }
      else if (currentElement instanceof TypeScriptInterface) {
        signatures = getCallSignatures((TypeScriptInterface)currentElement, isNewExpression);
      }
      // With explicit type arguments, each signature's substitutor is combined with one that maps
      // the declaration's type parameters to those arguments. For `Fn<string>` with `interface
      // Fn<T> { (x: T): T }`, T becomes string in the chosen signature.
      if (!genericArguments.isEmpty() && currentElement instanceof TypeScriptTypeParameterListOwner) {
        JSTypeSubstitutor argumentsSubstitutor = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(
          (TypeScriptTypeParameterListOwner)currentElement,
          genericArguments);

        for (JSFunctionWithSubstitutor signature : signatures) {
          JSTypeSubstitutor substitutor = JSTypeSubstitutor.combineWithApplying(argumentsSubstitutor, signature.myTypeSubstitutor,
                                                                                JSTypeUtils::applyGenericArguments);
          allSignatures.add(new JSFunctionWithSubstitutor(signature.myFunctionItem, substitutor));
        }
      }
      else {
        allSignatures.addAll(signatures);
      }
    }

    return allSignatures;
  }

  /**
   * Walks the interface and the types it inherits from, gathering call or construct signatures
   * from each level with the substitutor for that level. The callback always returns true, so the
   * walk covers the whole hierarchy.
   */
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> getCallSignatures(@NotNull TypeScriptInterface interfaceToProcess,
                                                                        final boolean isNew) {
    final ArrayList<JSFunctionWithSubstitutor> result = ContainerUtil.newArrayList();

    JSClassUtils.processClassesInHierarchy(interfaceToProcess, true, (aClass, typeSubstitutor, fromImplements) -> {
      final List<JSFunctionItem> interfaceSignatures = getCallSignatures(aClass.getMembers(), isNew);
      result.addAll(ContainerUtil.map(interfaceSignatures, signature -> new JSFunctionWithSubstitutor(signature, typeSubstitutor)));

      return true;
    });

    return result;
  }

  /**
   * Signatures declared directly in an object type literal, wrapped with
   * TO_FUNCTION_WITH_SUBSTITUTOR.
   */
  @NotNull
  private static List<JSFunctionWithSubstitutor> getCallSignatures(@NotNull TypeScriptObjectType type, boolean isNew) {
    return ContainerUtil.map(getCallSignatures(Arrays.<JSElement>asList(type.getTypeMembers()), isNew),
                             JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
  }

  /**
   * Keeps TypeScriptCallSignature members whose constructor flag equals isNew, in member order;
   * other members are ignored.
   */
  @NotNull
  private static List<JSFunctionItem> getCallSignatures(@NotNull Iterable<? extends JSElement> members,
                                                        boolean isNew) {
    List<JSFunctionItem> result = ContainerUtil.newSmartList();

    for (JSElement element : members) {
      if (element instanceof TypeScriptCallSignature) {
        final TypeScriptCallSignature callSignature = (TypeScriptCallSignature)element;
        if (callSignature.isConstructor() == isNew) {
          result.add(callSignature);
        }
      }
    }

    return result;
  }

  /**
   * Decides whether a type may declare explicit call or construct signatures. Function types
   * always can. A generic whose base resolves only to classes cannot. A type reference can when it
   * resolves to an interface declaring a call signature. A simple record can when it comes from an
   * object type literal. A union or intersection can when any member can.
   */
  @Contract(value = "null, _ -> false")
  public static boolean typeCanHaveExplicitCallSignatures(@Nullable JSType type, boolean isNew) {
    if (type == null) return false;

    if (type instanceof JSFunctionType || type instanceof JSPrimitiveFunctionType) {
      return true;
    }
    if (type instanceof JSGenericTypeImpl) {
      final JSType innerType = ((JSGenericTypeImpl)type).getType();
      if (innerType instanceof JSTypeImpl) {
        JSResolvedTypeInfo info = ((JSTypeImpl)innerType).resolveType();
        final Collection<? extends PsiElement> declarations = info.getDeclarations();
        // An empty declaration list does not trigger this rejection; the type then goes through
        // the checks below.
        if (!declarations.isEmpty() && declarations.stream().allMatch(d -> d instanceof TypeScriptClass)) {
          return false;
        }
      }
    }
    if (type instanceof JSTypeImpl) {
      JSResolvedTypeInfo resolvedInfo = ((JSTypeImpl)type).resolveType();
      return resolvedInfo.isInterface() && resolvedInfo.getDeclarations().stream().anyMatch(el -> el instanceof TypeScriptInterface &&
                                                                                                   ((TypeScriptInterface)el)
                                                                                                     .hasCallSignature());
    }
    if (type instanceof JSSimpleRecordTypeImpl) {
      return type.getSource().getSourceElement() instanceof TypeScriptObjectType;
    }
    if (type instanceof JSUnionOrIntersectionType) {
      return ((JSUnionOrIntersectionType)type).getTypes().stream().anyMatch(el -> typeCanHaveExplicitCallSignatures(el, isNew));
    }

    // Remaining types count as callable, except utility types, which count only for `new`.
    return isNew || !(type instanceof JSUtilType);
  }

  /**
   * Starts at the parent of the place (or at the file itself), skips any wrapping parentheses, and
   * returns the call-like expression found there, or null. For the callee `f` in `(f)(x)` the
   * parentheses are skipped and the call is returned.
   */
  @Nullable
  public static JSCallLikeExpression getCallLikeExpression(@Nullable PsiElement place) {
    PsiElement parent = place == null
                        ? null
                        : place instanceof PsiFile ? place : place.getParent();
    while (parent instanceof JSParenthesizedExpression) {
      parent = parent.getParent();
    }
    return  parent instanceof JSCallLikeExpression ? (JSCallLikeExpression)parent : null;
  }
}
