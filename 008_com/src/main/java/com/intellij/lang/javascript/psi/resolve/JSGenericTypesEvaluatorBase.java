package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.MultiMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The inference of generic arguments: a type with generic parameters is matched against the types given for it (call
 * arguments, a qualifier's type); each parameter collects what it was matched against, and the collected types are
 * combined into one argument per parameter.
 */
public abstract class JSGenericTypesEvaluatorBase extends JSGenericTypesEvaluator {
  /**
   * Whether the type may hold generic parameters at all (a type with none needs no applying).
   */
  protected static boolean canHaveGenericParameters(@Nullable JSType type) {
    return type != null && !(type instanceof JSAnyType);
  }

  /**
   * The type of a type parameter where no argument is given: its default, else its constraint, else any.
   */
  @NotNull
  public static JSType getTypeParameterDefaultType(@NotNull TypeScriptTypeParameter parameter) {
    TypeScriptType parameterDefault = parameter.getDefault();
    if (parameterDefault != null) return parameterDefault.getJSType();
    TypeScriptType constraint = parameter.getTypeConstraint();
    if (constraint != null) return constraint.getJSType();
    return JSAnyType.get(parameter, true);
  }

  /**
   * The default types of the type parameters of the function.
   */
  @NotNull
  protected static JSTypeSubstitutor getSubstitutorForDefaultParameters(@Nullable PsiElement resolvedFunction) {
    if (resolvedFunction == null) return JSTypeSubstitutor.EMPTY;
    TypeScriptTypeParameter[] parameters = TypeScriptPsiUtil.getTypeParametersForOwner(resolvedFunction);
    if (parameters.length == 0) return JSTypeSubstitutor.EMPTY;
    JSTypeSubstitutor result = new JSTypeSubstitutor();
    for (TypeScriptTypeParameter parameter : parameters) {
      result.put(parameter.getGenericId(), JSTypeUtils.applyGenericArguments(getTypeParameterDefaultType(parameter), result));
    }
    return result;
  }

  /**
   * The arguments a generic type gives to the type parameters of the declaration of the name.
   */
  @NotNull
  public static JSTypeSubstitutor findTypeArgumentsForClassInHierarchy(@NotNull JSType type, @NotNull JSQualifiedName name,
                                                                     @NotNull PsiElement sourceElement) {
    if (!(type instanceof JSGenericTypeImpl)) return JSTypeSubstitutor.EMPTY;
    JSGenericTypeImpl genericType = (JSGenericTypeImpl)type;
    JSType baseType = genericType.getType();
    if (!(baseType instanceof JSResolvableType)) return JSTypeSubstitutor.EMPTY;
    for (PsiElement declaration : ((JSResolvableType)baseType).resolveType().getDeclarations()) {
      TypeScriptTypeParameter[] parameters = TypeScriptPsiUtil.getTypeParametersForOwner(declaration);
      if (parameters.length > 0) {
        return TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(parameters, genericType.getArguments());
      }
    }
    return JSTypeSubstitutor.EMPTY;
  }

  /**
   * The arguments the type parameters of the parent class get when the class's own type parameters have the substitutor's
   * arguments: the extends (and implements) entries from the class up to the parent, each with its type arguments applied.
   */
  @NotNull
  public static JSTypeSubstitutor applyTypeSubstitutorUpToParentClass(@NotNull String classQName, @NotNull String parentClassQName,
                                                                     @NotNull PsiElement context, @NotNull JSTypeSubstitutor substitutor) {
    PsiElement declaration = JSClassResolver.getInstance().findClassByQName(classQName, context);
    JSTypeSubstitutor current = substitutor;
    java.util.Set<PsiElement> visited = new java.util.HashSet<>();
    while (declaration instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass && visited.add(declaration) &&
           !parentClassQName.equals(((com.intellij.lang.javascript.psi.ecmal4.JSClass)declaration).getQualifiedName())) {
      com.intellij.lang.javascript.psi.ecmal4.JSClass jsClass = (com.intellij.lang.javascript.psi.ecmal4.JSClass)declaration;
      PsiElement next = null;
      for (com.intellij.lang.javascript.psi.ecmal4.JSReferenceList list : new com.intellij.lang.javascript.psi.ecmal4.JSReferenceList[]{
        jsClass.getExtendsList(), jsClass.getImplementsList()}) {
        if (list == null || next != null) continue;
        for (com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember member : list.getMembers()) {
          for (com.intellij.lang.javascript.psi.ecmal4.JSClass superClass : member.getClasses()) {
            if (!parentClassQName.equals(superClass.getQualifiedName()) && !inheritsFrom(superClass, parentClassQName, new java.util.HashSet<>())) continue;
            List<JSType> arguments = new ArrayList<>();
            for (JSType argument : member.getTypeArgumentsAsTypes()) arguments.add(JSTypeUtils.applyGenericArguments(argument, current));
            current = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(TypeScriptPsiUtil.getTypeParametersForOwner(superClass), arguments);
            next = superClass;
            break;
          }
          if (next != null) break;
        }
      }
      declaration = next;
    }
    return current;
  }

  private static boolean inheritsFrom(@NotNull com.intellij.lang.javascript.psi.ecmal4.JSClass jsClass, @NotNull String qualifiedName,
                                      @NotNull java.util.Set<PsiElement> visited) {
    if (!visited.add(jsClass)) return false;
    for (com.intellij.lang.javascript.psi.ecmal4.JSClass parent : jsClass.getSupers()) {
      if (qualifiedName.equals(parent.getQualifiedName()) || inheritsFrom(parent, qualifiedName, visited)) return true;
    }
    return false;
  }

  /**
   * Matches the test type, with its generic parameters applying, against the checked type: each parameter records in
   * the mappings what it met.
   */
  public static void matchGenericTypes(@NotNull JSGenericMappings mappings, @NotNull ProcessingContext processingContext,
                                       @NotNull JSType checkedType, @NotNull JSType testType) {
    matchGenericTypes(mappings, processingContext, checkedType, testType, t -> true);
  }

  private static void matchGenericTypes(@NotNull JSGenericMappings mappings, @NotNull ProcessingContext processingContext,
                                        @NotNull JSType checkedType, @NotNull JSType testType,
                                        @NotNull Condition<? super JSType> condition) {
    JSType applying = toApplying(testType, condition);
    JSGenericMappings old = processingContext.get(ourGenericArgumentsMapKey);
    processingContext.put(ourGenericArgumentsMapKey, mappings);
    try {
      applying.isDirectlyAssignableType(checkedType, processingContext);
    }
    finally {
      processingContext.put(ourGenericArgumentsMapKey, old);
    }
  }

  @NotNull
  private static JSType toApplying(@NotNull JSType type, @NotNull Condition<? super JSType> condition) {
    return type.transformTypeHierarchy(t -> t instanceof JSGenericParameterImpl && !((JSGenericParameterImpl)t).isApplying() && condition.value(t)
                                            ? ((JSGenericParameterImpl)t).copyWithSourceAndApplying(t.getSource(), true)
                                            : t);
  }

  /**
   * Matches the parameter types against the arguments (skipping the parameter paramToSkip), for the generic parameters
   * the condition accepts.
   */
  @NotNull
  protected static JSGenericMappings inferGenericArgumentsFromCall(@NotNull List<JSType> parameterTypes,
                                                                  @NotNull List<? extends Supplier<JSType>> argumentProviders,
                                                                  int paramToSkip,
                                                                  @Nullable PsiElement context,
                                                                  @NotNull Condition<? super JSType> condition) {
    JSGenericMappings mappings = new JSGenericMappings();
    int count = Math.min(parameterTypes.size(), argumentProviders.size());
    for (int i = 0; i < count; i++) {
      if (i == paramToSkip) continue;
      JSType parameterType = parameterTypes.get(i);
      if (parameterType == null || !JSTypeUtils.hasTypes(parameterType, true, condition::value)) continue;
      JSType argumentType = argumentProviders.get(i).get();
      if (argumentType == null) continue;
      ProcessingContext processingContext = new ProcessingContext();
      matchGenericTypes(mappings, processingContext, argumentType, parameterType, condition);
    }
    return mappings;
  }

  /**
   * One type per generic parameter: the one type collected for it, or the best common type of several.
   */
  @NotNull
  protected static JSTypeSubstitutor intersectGenerics(@NotNull MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> mapping,
                                                       @Nullable PsiElement context,
                                                       @Nullable GenericErrorReporter reporter) {
    JSTypeSubstitutor result = new JSTypeSubstitutor();
    JSTypeSource source = context != null ? JSTypeSourceFactory.createTypeSource(context, true) : JSTypeSource.EMPTY_TS;
    for (Map.Entry<JSTypeSubstitutor.JSTypeGenericId, Collection<JSType>> entry : mapping.entrySet()) {
      List<JSType> types = new ArrayList<>();
      for (JSType type : entry.getValue()) {
        if (type != null && !types.contains(type)) types.add(type);
      }
      if (types.isEmpty()) continue;
      result.put(entry.getKey(), types.size() == 1 ? types.get(0) : JSCompositeTypeImpl.getCommonType(types, source, true));
    }
    return result;
  }

  /**
   * The generic arguments of the function's own type parameters (other than the explicit ones) inferred from the
   * arguments of the call; a parameter nothing was inferred for gets its default.
   */
  @NotNull
  protected static JSTypeSubstitutor inferGenericTypesForCall(@NotNull PsiElement resolvedFunction,
                                                              @NotNull JSCallItem callItem,
                                                              @Nullable GenericErrorReporter reporter,
                                                              @NotNull Collection<JSTypeSubstitutor.JSTypeGenericId> explicitIds,
                                                              int paramToSkip) {
    TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(resolvedFunction);
    if (typeParameters.length == 0) return JSTypeSubstitutor.EMPTY;
    Set<JSTypeSubstitutor.JSTypeGenericId> ids = new HashSet<>();
    for (TypeScriptTypeParameter parameter : typeParameters) {
      if (!explicitIds.contains(parameter.getGenericId())) ids.add(parameter.getGenericId());
    }
    if (ids.isEmpty()) return JSTypeSubstitutor.EMPTY;
    List<JSType> parameterTypes = new ArrayList<>();
    if (resolvedFunction instanceof JSFunctionItem) {
      for (JSParameterItem parameter : ((JSFunctionItem)resolvedFunction).getParameters()) {
        parameterTypes.add(parameter.getSimpleType());
      }
    }
    List<JSType> argumentTypes = callItem.getArgumentTypes(false);
    List<Supplier<JSType>> argumentProviders = new ArrayList<>();
    for (JSType argumentType : argumentTypes) argumentProviders.add(() -> argumentType);
    JSGenericMappings mappings = inferGenericArgumentsFromCall(
      parameterTypes, argumentProviders, paramToSkip, resolvedFunction,
      t -> t instanceof JSGenericParameterImpl && ids.contains(((JSGenericParameterImpl)t).getGenericId()));
    JSTypeSubstitutor result = intersectGenerics(mappings.getMapping(), resolvedFunction, reporter);
    for (TypeScriptTypeParameter parameter : typeParameters) {
      if (ids.contains(parameter.getGenericId()) && !result.containsId(parameter.getGenericId())) {
        result.put(parameter.getGenericId(), JSTypeUtils.applyGenericArguments(getTypeParameterDefaultType(parameter), result));
      }
    }
    return result;
  }

  /**
   * Binds the type parameter a function declares as its "this" ("f<T>(this: T)") to the qualifier's type.
   */
  @NotNull
  protected static JSTypeSubstitutor getTypeSubstitutorForExplicitThisParameterType(@NotNull Supplier<JSType> qualifierType,
                                                                                    @Nullable PsiElement resolvedFunction) {
    if (!(resolvedFunction instanceof JSFunctionItem)) return JSTypeSubstitutor.EMPTY;
    JSParameterItem[] parameters = ((JSFunctionItem)resolvedFunction).getParameters();
    if (parameters.length == 0 || !"this".equals(parameters[0].getName())) return JSTypeSubstitutor.EMPTY;
    JSType thisType = parameters[0].getSimpleType();
    if (!(thisType instanceof JSGenericParameterImpl)) return JSTypeSubstitutor.EMPTY;
    JSType qualifier = qualifierType.get();
    if (qualifier == null) return JSTypeSubstitutor.EMPTY;
    JSTypeSubstitutor result = new JSTypeSubstitutor();
    result.put(((JSGenericParameterImpl)thisType).getGenericId(), qualifier);
    return result;
  }

  /**
   * The generic arguments a value's type (the qualifier) gives to the declared type it is an instance of.
   */
  @NotNull
  protected static JSTypeSubstitutor findAndIntersectGenericsTypeValues(@NotNull JSType qualifierType, @NotNull JSType declaredType,
                                                                        @Nullable PsiElement context) {
    JSGenericMappings mappings = new JSGenericMappings();
    matchGenericTypes(mappings, new ProcessingContext(), qualifierType, declaredType);
    return intersectGenerics(mappings.getMapping(), context, null);
  }

  /**
   * The type with the generic arguments of the qualifier's type (a generic type written in JSDoc or TypeScript).
   */
  @NotNull
  protected static JSType evaluateJSGenericsFromQualifier(@NotNull JSType type, @NotNull Supplier<JSType> qualifierTypeSupplier) {
    JSType qualifierType = qualifierTypeSupplier.get();
    if (qualifierType == null) return type;
    JSType expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(qualifierType);
    if (!(expanded instanceof JSGenericTypeImpl)) return type;
    JSType baseType = ((JSGenericTypeImpl)expanded).getType();
    PsiElement source = expanded.getSourceElement();
    if (!(baseType instanceof JSNamespace) || source == null) return type;
    JSTypeSubstitutor substitutor =
      findTypeArgumentsForClassInHierarchy(expanded, ((JSNamespace)baseType).getQualifiedName(), source);
    return substitutor.isEmpty() ? type : JSTypeUtils.applyGenericArguments(type, substitutor);
  }

  /**
   * The function that applies the generic arguments of the method expression's qualifier.
   */
  @NotNull
  protected static Function.Mono<JSType> getJSQualifierGenericsRemapper(@NotNull JSExpression methodExpression) {
    JSExpression qualifier = methodExpression instanceof JSReferenceExpression ? ((JSReferenceExpression)methodExpression).getQualifier() : null;
    if (qualifier == null) return type -> type;
    return type -> evaluateJSGenericsFromQualifier(type, () -> JSResolveUtil.getElementJSType(qualifier, JSEvaluateContext.JSEvaluationPlace.QUALIFIER));
  }
}
