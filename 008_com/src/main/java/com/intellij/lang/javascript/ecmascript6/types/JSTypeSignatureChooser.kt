/*
 * Selects which of several overloaded function signatures best fits a call, using the call's
 * argument types, explicit type arguments and qualifier type, all read from a JSCallItem. When
 * only raw values are at hand, a JSDummyCallItem holds them instead. Candidate types become
 * FunctionTypeWithKind records and first pass a cheap count check. Only if several still tie at
 * the pass grade are they checked fully for argument, this-type and generic compatibility.
 * checkBestMatch keeps just the candidates tied at the best priority so far. A second entry point
 * maps resolve results to function types, runs the same choice, and maps the winners back.
 */
package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser
import com.intellij.lang.javascript.psi.JSCallItem
import com.intellij.lang.javascript.psi.JSCallLikeExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitOverloadedAliasElement
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink.JSResolveResultForSymbolProcessor
import com.intellij.lang.javascript.psi.types.JSGenericTypeEvaluationFunction
import com.intellij.lang.javascript.psi.types.JSLazyExpressionType
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.util.ProcessingContext
import com.intellij.util.containers.ContainerUtil
import java.util.Collections

/**
 * Every private property below is a getter that reads callItem again on each access, so nothing
 * about the call is cached here.
 */
class JSTypeSignatureChooser(private val callItem: JSCallItem) {

  /**
   * Null when the call item is not a JSCallLikeExpression, as with JSDummyCallItem; the value only
   * seeds the processing context for the full check.
   */
  private val methodExpression: JSExpression?
    get() = (callItem as? JSCallLikeExpression)?.methodExpression

  private val context: PsiElement?
    get() = callItem.psiContext

  /**
   * Asks for contextual argument types (flag true); the cast to List<JSType> is unchecked.
   */
  private val argumentProviders: List<JSType>
    @Suppress("UNCHECKED_CAST")
    get() = callItem.getArgumentTypes(true) as List<JSType>

  private val qualifierType: JSType?
    get() = callItem.qualifierType

  private val callTypeArguments: Array<out JSTypeDeclaration>
    get() = callItem.typeArguments

  /**
   * Wraps raw call data in a JSDummyCallItem so the same selection logic runs without a real call
   * expression.
   */
  constructor(context: PsiElement,
              argumentProviders: List<JSType>,
              qualifierType: JSType?,
              callTypeArguments: Array<out JSTypeDeclaration>
  ) : this(JSDummyCallItem(context, argumentProviders, qualifierType, callTypeArguments))

  /**
   * Passing assignableOnly as fullCheck forces argument checking even for a single candidate. The
   * first survivor is then rejected (null) if assignability was required but its priority is not
   * assignable.
   */
  fun chooseOverloadFunction(functions: Collection<JSFunctionItem>,
                             assignableOnly: Boolean): JSFunctionItem? {
    return chooseOverload(mapFunctionToTypes(functions), assignableOnly)
      .firstOrNull()?.let {
        if (assignableOnly && !it.overloadType.isAssignable) null else it.asFunctionItem()
      }
  }

  fun argumentsCount(): Int = argumentProviders.size

  /**
   * Returns the chosen signatures, with generic arguments from the call substituted when
   * applyGenerics is set.
   */
  fun resolveOverloadsWithApplying(types: Collection<JSType>,
                                   applyGenerics: Boolean): List<JSType> =
    chooseOverload(types, false).map { it.mapToFunctionType(applyGenerics) }

  /**
   * All results share one priority, because checkBestMatch keeps only ties. If that priority is
   * assignable, they collapse to a single winner; otherwise every tied candidate is returned.
   */
  fun chooseOverload(types: Collection<JSType>, fullCheck: Boolean): List<FunctionTypeWithKind> {
    val results = resolveOverloadsWithParametersCheck(types, fullCheck)
    return if (results.isNotEmpty() && results[0].overloadType.isAssignable) listOf(chooseOverload(results))
    else results
  }

  private fun resolveOverloadsWithParametersCheck(types: Collection<JSType>, alwaysCheckArguments: Boolean): List<FunctionTypeWithKind> {
    val candidates = toFunctionTypeWithKind(types)
    // A lone candidate is returned unchecked, keeping the priority it was built with.
    if (!alwaysCheckArguments && candidates.size == 1) {
      return candidates
    }
    val preFiltered = mutableListOf<FunctionTypeWithKind>()
    var bestMatch: OverloadPriority = OverloadPriority.UNKNOWN
    val argumentsLength = argumentProviders.size
    val typeArgumentsLength = callTypeArguments.size
    for (currentFunction in candidates) {
      val preCheck = preConditionCheck(currentFunction, argumentsLength, typeArgumentsLength)
      bestMatch = checkBestMatch(currentFunction, preCheck, preFiltered, bestMatch)
    }
    // The full check is skipped when at most one candidate survived, or when none passed the count
    // check. Example: with 2 arguments and candidates taking 2, 2 and 3 parameters, two pass and
    // the full check runs.
    if (!alwaysCheckArguments && (preFiltered.size <= 1 || bestMatch != OverloadPriority.ASSIGNABLE_WITHOUT_PARAMETER_CHECK)) {
      return preFiltered
    }
    val result = mutableListOf<FunctionTypeWithKind>()
    // Built once and shared by every candidate's assignability check.
    val processingContext = JSTypeComparingContextService.getProcessingContextWithCallEnvironment(methodExpression)
    for (functionTypeWithKind in preFiltered) {
      val jsFunctionType = functionTypeWithKind.jsFunction
      val typeScript = jsFunctionType.isTypeScript
      // bestMatch carries over from the count pass, so a candidate enters result only if its
      // priority ordinal is not above the best seen so far.
      val overloadPriority = checkOverload(functionTypeWithKind, argumentProviders, callTypeArguments, processingContext, jsFunctionType.sourceElement, typeScript)
      bestMatch = checkBestMatch(functionTypeWithKind, overloadPriority, result, bestMatch)
    }
    return result
  }

  /**
   * Counts only, no types. Example: parameters with min 1 and max 2 called with 3 arguments give
   * INCORRECT_PARAMETERS_LENGTH. Two explicit type arguments against one type parameter give
   * INCORRECT_GENERICS_LENGTH. Fewer type arguments than type parameters pass.
   */
  private fun preConditionCheck(jsFunction: FunctionTypeWithKind, argumentsLength: Int, callTypeArgumentsLength: Int): OverloadPriority {
    val parameters = jsFunction.jsFunction.parameters
    val min = TypeScriptSignatureChooser.getMinArgumentCount(parameters)
    val max = TypeScriptSignatureChooser.getMaxArgumentCount(parameters)
    return when {
      min > argumentsLength || max < argumentsLength -> OverloadPriority.INCORRECT_PARAMETERS_LENGTH
      callTypeArgumentsLength > jsFunction.typeParameters -> OverloadPriority.INCORRECT_GENERICS_LENGTH
      else -> OverloadPriority.ASSIGNABLE_WITHOUT_PARAMETER_CHECK
    }
  }

  /**
   * The first overload that has any string-literal-typed parameter wins; otherwise the first
   * overload. The caller guarantees a non-empty list, since index 0 would throw on an empty one.
   */
  private fun chooseOverload(overloads: List<FunctionTypeWithKind>): FunctionTypeWithKind {
    for (overload in overloads) {
      for (parameter in overload.jsFunction.parameters) {
        if (parameter.simpleType is JSStringLiteralTypeImpl) {
          return overload
        }
      }
    }
    return overloads[0]
  }

  /**
   * With applyGenerics, the call's generic arguments are substituted into the signature; otherwise
   * the type is returned as is.
   */
  private fun FunctionTypeWithKind.mapToFunctionType(applyGenerics: Boolean): JSType =
    when {
      applyGenerics -> TypeScriptGenericTypesEvaluator.applyTypeScriptGenericArguments(jsFunction, callItem, this.asFunctionItem())
      else -> jsFunction
    }

  /**
   * Immutable record of a candidate: its function type, the number of type parameters checked
   * against explicit type arguments, and the priority it earned.
   */
  class FunctionTypeWithKind(val jsFunction: JSFunctionType,
                             val typeParameters: Int,
                             val overloadType: OverloadPriority,
                             private val genericEvaluationFunction: JSGenericTypeEvaluationFunction?) {
    /**
     * Used by checkBestMatch so each kept candidate records the priority of the check that kept
     * it.
     */
    fun copyWithPriority(newOverloadType: OverloadPriority): FunctionTypeWithKind {
      return FunctionTypeWithKind(jsFunction, typeParameters, newOverloadType, genericEvaluationFunction)
    }
  }

  /**
   * Wraps each result, runs the choice, and unwraps the survivors in their chosen order.
   */
  fun chooseOverload(results: Array<ResolveResult>): Array<ResolveResult> {
    val wrappedResults = results.map { JSResolveResultForSymbolProcessor(it) }
    return chooseOverloadResults(wrappedResults).map { it.resolveResult }.toTypedArray()
  }

  /**
   * Zero or one result is returned untouched. Results that do not resolve to a function are
   * dropped from the map. If exactly one function remains, it alone is returned, even when other
   * results existed.
   */
  fun chooseOverloadResults(results: List<JSResolveResultForSymbolProcessor>): List<JSResolveResultForSymbolProcessor> {
    if (results.size <= 1) return results
    val functions = mapToFunctionTypes(results)
    if (functions.size == 1) {
      return functions.values.toList()
    }
    if (functions.size > 1) {

      val overloads = chooseOverload(functions.keys, true)
      if (overloads.isNotEmpty()) {
        // Chosen signatures are mapped back through the map; any that do not match a key are
        // dropped.
        return overloads.mapNotNull { functions[it.jsFunction] }
      }
    }
    // Fallback when no function was found or none was chosen: the given list is reordered in place
    // with the functions-first comparator, and its first item is returned.
    Collections.sort(results, TypeScriptSignatureChooser.FUNCTIONS_FIRST_RESOLVE_RESULT)
    return listOf(ContainerUtil.getFirstItem(results)!!)
  }

  /**
   * A linked map keeps the results' order. If two results yield equal function types, the later
   * result replaces the earlier one's value.
   */
  private fun mapToFunctionTypes(results: List<JSResolveResultForSymbolProcessor>): Map<JSType, JSResolveResultForSymbolProcessor> {
    val functions = ContainerUtil.newLinkedHashMap<JSType, JSResolveResultForSymbolProcessor>()
    for (resultForSymbolProcessor in results) {
      val result = resultForSymbolProcessor.resolveResult
      var element: PsiElement? = result.element
      // Implicit overloaded aliases are unwrapped to the overload they stand for before the
      // function check.
      if (element is TypeScriptImplicitOverloadedAliasElement) {
        element = element.overload
      }
      if (element is JSFunction) {
        var functionType: JSType = TypeScriptTypeParser.buildFunctionType(element)
        if (result is JSResolveResult) {
          val substitutor = result.typeSubstitutor
          // A substitutor from the resolve result specializes the type; if it yields null, the
          // unsubstituted type is kept.
          functionType = JSTypeUtils.applyGenericArguments(functionType, substitutor) ?: functionType
        }
        functions[functionType] = resultForSymbolProcessor
      }
    }
    return functions
  }

  /**
   * A smaller ordinal ranks better. A strictly better candidate clears the list and starts it
   * afresh; an equal one is appended; a worse one is ignored. Example: with the best at ordinal 3,
   * a candidate at 1 empties the list and becomes the new best.
   */
  private fun checkBestMatch(jsFunction: FunctionTypeWithKind, currentPriority: OverloadPriority, preFiltered: MutableList<FunctionTypeWithKind>, oldBestMatch: OverloadPriority): OverloadPriority {
    if (oldBestMatch.ordinal > currentPriority.ordinal) {
      preFiltered.clear()
      preFiltered.add(jsFunction.copyWithPriority(currentPriority))
      return currentPriority
    }
    if (currentPriority.ordinal == oldBestMatch.ordinal) {
      preFiltered.add(jsFunction.copyWithPriority(currentPriority))
    }
    return oldBestMatch
  }

  /**
   * Arguments are checked against parameters first, then the this-type against the qualifier, then
   * generic compatibility; the first failure decides the result.
   */
  private fun checkOverload(type: FunctionTypeWithKind,
                            argumentProviders: List<JSType>,
                            callTypeArguments: Array<out JSTypeDeclaration>,
                            processingContext: ProcessingContext,
                            functionContext: PsiElement?,
                            typeScript: Boolean): OverloadPriority {
    val argumentsLength = argumentProviders.size
    val jsFunctionType = type.jsFunction
    val parameters = jsFunctionType.parameters
    val actualArguments = argumentProviders
        .map {
          // Lazy expression types are unwrapped to their original type before contextual mapping.
          val toProcess = if (it is JSLazyExpressionType) it.originalType else it
          TypeScriptGenericTypesEvaluator.getExplicitTypeOrAnyIfTypeScript(context,
                                                                           TypeScriptSignatureChooser.mapContextualTypeForOverload(toProcess, functionContext, callItem))
        }
    val decorators = JSTypeUtils.getParameterTypeDecorators(actualArguments)
    if (!JSTypeUtils.areArgumentsAssignable(parameters, decorators, processingContext, false, false, typeScript)) {
      return notAssignableWithParameterLength(argumentsLength, parameters)
    }
    val thisType = jsFunctionType.thisType
    val qualifier = qualifierType
    // The this-type check runs only when both the signature's this-type and the call's qualifier
    // type are known.
    if (thisType != null && qualifier != null) {
      if (!thisType.isDirectlyAssignableType(qualifier, processingContext)) {
        return notAssignableWithParameterLength(argumentsLength, parameters)
      }
    }

    // if matched generic signature has generic compatibility errors
    val actualSource = type.asFunctionItem()
    // The generic compatibility check applies only when the signature comes from a
    // TypeScriptFunction.
    if (actualSource is TypeScriptFunction) {
      if (TypeScriptGenericTypesEvaluator
          .getInstance()
          .hasGenericsCompatibilityErrors(parameters.map { it.simpleType }, actualArguments, actualSource)) {
        return notAssignableWithParameterLength(argumentsLength, parameters)
      }
    }

    return when {
      // A passing candidate is demoted to ASSIGNABLE when explicit type arguments are given in a
      // count that differs from its type parameters. Example: calling f<T, U> with one type
      // argument.
      callTypeArguments.isNotEmpty() && type.typeParameters != callTypeArguments.size -> OverloadPriority.ASSIGNABLE
      else -> OverloadPriority.ASSIGNABLE_EXACT
    }
  }

  /**
   * Example: 2 arguments against 2 parameters gives NOT_ASSIGNABLE_SAME_PARAMETERS_LENGTH, while 2
   * against 3 gives NOT_ASSIGNABLE_PARAMETERS.
   */
  private fun notAssignableWithParameterLength(argumentsLength: Int, parameters: List<JSParameterTypeDecorator>): OverloadPriority =
    when {
      argumentsLength == parameters.size -> OverloadPriority.NOT_ASSIGNABLE_SAME_PARAMETERS_LENGTH
      else -> OverloadPriority.NOT_ASSIGNABLE_PARAMETERS
    }

  /**
   * Types that are not JSFunctionType are silently dropped before mapping.
   */
  private fun toFunctionTypeWithKind(types: Collection<JSType>): List<FunctionTypeWithKind> =
    types.asSequence()
      .mapNotNull { it as? JSFunctionType }
      .map(JSTypeSignatureChooserToFunctionTypeWithKindClosure2)
      .toList()

  private fun FunctionTypeWithKind.asFunctionItem(): JSFunctionItem? =
    jsFunction.sourceFunctionItem

  /**
   * Keeps the input order; the chosen item is later recovered through the type's
   * sourceFunctionItem, not by index.
   */
  private fun mapFunctionToTypes(functions: Collection<JSFunctionItem>): List<JSFunctionType> {
    return functions.map { TypeScriptTypeParser.buildFunctionType(it) }
  }

  /**
   * Fixed values stand in for a real call; getArgumentTypes returns the same list whatever the
   * contextual flag.
   */
  private class JSDummyCallItem(private val psiContext: PsiElement?,
                                private val argumentProviders: List<JSType>,
                                private val qualifierType: JSType?,
                                private val callTypeArguments: Array<out JSTypeDeclaration>
  ) : JSCallItem {

    override fun getPsiContext(): PsiElement? {
      return psiContext
    }

    override fun getArgumentTypes(contextual: Boolean): List<JSType> {
      return argumentProviders
    }

    override fun getQualifierType(): JSType? {
      return qualifierType
    }

    override fun getTypeArguments(): Array<out JSTypeDeclaration> {
      return callTypeArguments
    }
  }
}
