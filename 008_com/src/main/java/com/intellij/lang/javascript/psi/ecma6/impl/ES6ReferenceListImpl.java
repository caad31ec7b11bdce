/*
 * Resolves each member of a class's reference list (the names or expressions it extends or
 * implements) to the classes it denotes, each paired with a substitutor for its type parameters.
 * Callers go through resolveMemberClasses or getReferencedClassesImpl, which read a
 * ClassExpressionResolve cached on the member under CACHE_KEY. That value is computed by
 * resolveReferenceListMemberNoCache under a recursion guard. The computation first tries name
 * resolution through the dialect's import handler and falls back to evaluating the member's
 * expression type. resolveMemberType then keeps either the directly found classes or the construct
 * signatures picked by resolveConstructorSignatures. ClassExpressionResolve holds that outcome and
 * lazily turns constructor return types into classes through getClassesForTypes.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ReferenceListStub;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSReferenceListImpl;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSElementWithSubstitutor;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All resolution logic lives in static helpers so the cached value provider can run it without an
 * instance; this class declares no instance fields of its own.
 */
public class ES6ReferenceListImpl extends JSReferenceListImpl implements ES6ReferenceList {
  /**
   * Per-member cache slot; the member is both the data holder and the provider's parameter, so
   * each member keeps its own result.
   */
  public static final Key<ParameterizedCachedValue<ClassExpressionResolve, JSReferenceListMember>> CACHE_KEY = Key.create("ES6.Ref.list");
  /**
   * Shared results carrying no classes and no type arguments, only an error;
   * getDirectOrTypeClasses returns an empty collection for CIRCLE_ERROR and, since NO_CONSTRUCTOR
   * has no constructor type, only the empty direct list for it.
   */
  public static final ClassExpressionResolve NO_CONSTRUCTOR = create(Errors.NO_CONSTRUCTOR);
  public static final ClassExpressionResolve CIRCLE_ERROR = create(Errors.CIRCLE);

  /**
   * Runs the uncached resolution guarded by RecursionManager on the member. If resolving the
   * member re-enters itself (for example A's heritage needing A's heritage), doPreventingRecursion
   * returns null and CIRCLE_ERROR is cached in its place. The type invalidation dependency drops
   * the value when type information changes.
   */
  public static final ParameterizedCachedValueProvider<ClassExpressionResolve, JSReferenceListMember> CACHED_VALUE_PROVIDER = member -> {
    final ClassExpressionResolve value = RecursionManager.doPreventingRecursion(member, false, () -> resolveReferenceListMemberNoCache(member));
    return CachedValueProvider.Result.create(value == null ? CIRCLE_ERROR : value, JSTypeUtils.getTypeInvalidationDependency());
  };

  @NotNull
  private static ClassExpressionResolve create(@Nullable Errors constructorError) {
    ClassExpressionResolve resolve = new ClassExpressionResolve(ContainerUtil.emptyList(), ContainerUtil.emptyList(), constructorError);
    // Enforces the @NotNull return contract: a null here is reported through $$$reportNull$$$0 as
    // an IllegalStateException naming this method.
    if (resolve == null) {
      $$$reportNull$$$0(0);
    }
    return resolve;
  }

  @NotNull
  private static ClassExpressionResolve resolveMemberType(@NotNull JSReferenceListMember member,
                                                          @Nullable final PsiElement expression,
                                                          @Nullable JSType type,
                                                          @NotNull Collection<JSClass> directClassesAndInterfaces) {
    if (member == null) {
      $$$reportNull$$$0(1);
    }

    if (directClassesAndInterfaces == null) {
      $$$reportNull$$$0(2);
    }

    // Normalised before the named-type test so the cycle check and the signature search both see
    // the same type.
    type = JSTypeUtils.getValuableType(type);

    // When called from the name-resolution path the expression is null, so isCycleDefs returns
    // false and only expression-based members get the cycle check.
    if (type instanceof JSNamedType && isCycleDefs(type, expression)) {
      final ClassExpressionResolve resolve = CIRCLE_ERROR;
      if (resolve == null) {
        $$$reportNull$$$0(3);
      }
      return resolve;
    }

    // Example: in plain ES6, `class A extends B` where evaluation of `B` listed class B as a
    // source returns B directly, and B's constructor signatures are never examined.
    if (DialectDetector.isES6(member) && !directClassesAndInterfaces.isEmpty()) {
      ClassExpressionResolve resolve =
        new ClassExpressionResolve(directClassesAndInterfaces, member.getTypeArgumentsAsTypes(), Errors.NO_ERROR);
      if (resolve == null) {
        $$$reportNull$$$0(4);
      }
      return resolve;
    }

    if (type != null) {
      ClassExpressionResolve resolve = resolveConstructorSignatures(type, member, directClassesAndInterfaces, member.getTypeArgumentsAsTypes());
      if (resolve == null) {
        $$$reportNull$$$0(5);
      }
      return resolve;
    }
    final ClassExpressionResolve resolve = new ClassExpressionResolve(directClassesAndInterfaces, member.getTypeArgumentsAsTypes(), null);
    if (resolve == null) {
      $$$reportNull$$$0(6);
    }
    return resolve;
  }

  /**
   * Resolves the type to its declarations, finds the reference list that encloses the expression
   * and takes that list's parent as the class being defined. It returns true when any declaration
   * is that class or reaches it through superclasses. Example: with `class A extends B` and `class
   * B extends A`, resolving `B` inside A's list walks B's superclasses to A and returns true.
   */
  public static boolean isCycleDefs(@NotNull JSType type, @Nullable PsiElement expressionToResolve) {
    if (type == null) {
      $$$reportNull$$$0(7);
    }

    if (expressionToResolve == null) return false;

    Collection<? extends PsiElement> elements = TypeScriptTypeParser.resolveElementsByType(type);
    final PsiElement refList = PsiTreeUtil.getParentOfType(expressionToResolve, JSReferenceList.class);
    if (refList != null) {
      PsiElement parentClass = refList.getParent();

      // A fresh visited set per check, so separate checks never share state.
      if (matchCycleDefs(elements, parentClass, ContainerUtil.<PsiElement>newHashSet())) {
        return true;
      }
    }
    return false;
  }

  public ES6ReferenceListImpl(@NotNull com.intellij.psi.tree.IElementType elementType) {
    super(elementType);
  }

  @NotNull
  private static JSImportHandler getImportHandler(@NotNull JSReferenceListMember member) {
    return com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory.forElement(member).getImportHandler();
  }

  /** Classes found by the member's text taken as a qualified name. */
  @NotNull
  private static Collection<JSClass> resolveDirectlyToClasses(@NotNull String text, @NotNull JSReferenceListMember member) {
    // Anything other than a JSClass, including no result, yields an empty list.
    PsiElement found = com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory.forElement(member).getClassResolver()
      .findClassByQName(text, member);
    return found instanceof JSClass ? java.util.Collections.singletonList((JSClass)found) : java.util.Collections.emptyList();
  }

  @NotNull
  public JSClass[] getReferencedClassesImpl() {
    JSClass[] jscs = StreamEx.of(getMembers()).
      flatMap(el -> resolveMemberClasses(el).stream()).
      filter(el -> !el.isStaticContext()).
      map(el -> el.getElement()).
      toArray(JSClass.EMPTY_ARRAY);
    if (jscs == null) {
      $$$reportNull$$$0(8);
    }
    return jscs;
  }

  @NotNull
  private static Collection<JSElementWithSubstitutor<JSClass>> getClassesForTypes(@NotNull ClassExpressionResolve classExpressionResolve) {
    if (classExpressionResolve == null) {
      $$$reportNull$$$0(9);
    }

    final JSType type = classExpressionResolve.constructorType;
    if (type == null || JSTypeUtils.hasForeignGenericParameter(type)) {
      List<JSElementWithSubstitutor<JSClass>> list = Collections.emptyList();
      if (list == null) {
        $$$reportNull$$$0(10);
      }
      return list;
    }

    Collection<JSFunctionType> types = classExpressionResolve.constructorFunctions;
    if (types.isEmpty()) {
      List list = ContainerUtil.emptyList();
      if (list == null) {
        $$$reportNull$$$0(11);
      }
      return list;
    }

    final HashSet<JSElementWithSubstitutor<JSClass>> result = ContainerUtil.newHashSet();

    // The member's explicit type arguments apply to every class found, whichever signature
    // produced it.
    final List<JSType> typeArguments = classExpressionResolve.myDirectTypeArguments;

    for (JSFunctionType functionType : types) {
      Collection<JSType> expanded = getExpandedReturnTypes(functionType);
      for (JSType returnType : expanded) {
        resolveAndAddElement(result, typeArguments, returnType, false);
      }
    }

    resolveAndAddElement(result, typeArguments, classExpressionResolve.constructorType, true);

    if (result == null) {
      $$$reportNull$$$0(12);
    }
    return result;
  }

  /**
   * Adds each JSClass that the type resolves to, skipping other declarations. The type arguments
   * are the member's own, or, when it gave none and the type is generic, the type's own arguments.
   * Example: a return type `Box<string>` with no member arguments uses [string], so Box's
   * parameter maps to string. A substitutor is built only for classes with a type parameter list
   * and a non-empty argument list; otherwise it stays EMPTY.
   */
  private static void resolveAndAddElement(@NotNull final Set<JSElementWithSubstitutor<JSClass>> result,
                                           @NotNull List<JSType> typeArguments,
                                           @NotNull JSType type,
                                           boolean staticContext) {
    if (result == null) {
      $$$reportNull$$$0(13);
    }
    if (typeArguments == null) {
      $$$reportNull$$$0(14);
    }
    if (type == null) {
      $$$reportNull$$$0(15);
    }

    Collection<? extends PsiElement> elements = TypeScriptTypeParser.resolveElementsByType(type);

    for (PsiElement psiElement : elements) {
      if (!(psiElement instanceof JSClass)) continue;

      JSTypeSubstitutor jsTypeSubstitutor = JSTypeSubstitutor.EMPTY;
      final List<JSType> arguments = typeArguments.isEmpty() && type instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl)type).getArguments() : typeArguments;

      if (psiElement instanceof TypeScriptTypeParameterListOwner && !arguments.isEmpty()) {
        jsTypeSubstitutor = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments((TypeScriptTypeParameterListOwner)psiElement, arguments);
      }

      result.add(new JSElementWithSubstitutor<>((JSClass)psiElement, jsTypeSubstitutor, staticContext));
    }
  }

  @Nullable
  private static Pair<JSType, Collection<JSClass>> getTypeWithSourceClass(@NotNull PsiElement element) {
    if (element == null) {
      $$$reportNull$$$0(16);
    }

    JSType type = null;
    if (element instanceof JSExpression) {
      JSTypeEvaluationResult typeResult = JSTypeEvaluator.getExpressionType((JSExpression)element);
      if (typeResult != null) {
        type = typeResult.getType();
      } else {
        return null;
      }
      final List<JSClass> possibleClasses = StreamEx.of(typeResult.getResults())
        .map(el -> el.getSource())
        .filter(el -> el instanceof JSClass)
        .map(el -> (JSClass)el)
        .toList();
      return Pair.create(type, possibleClasses);
    }
    else {
      type = JSTypeUtils.getTypeOfElement(element);
    }

    return type == null ? null : Pair.create(type, null);
  }

  @NotNull
  public static ClassExpressionResolve resolveReferenceListMember(@NotNull JSReferenceListMember member) {
    if (member == null) {
      $$$reportNull$$$0(17);
    }
    ClassExpressionResolve parameterizedCachedValue =
      CachedValuesManager.getManager(member.getProject()).getParameterizedCachedValue(member, CACHE_KEY, CACHED_VALUE_PROVIDER, false, member);
    if (parameterizedCachedValue == null) {
      $$$reportNull$$$0(18);
    }
    return parameterizedCachedValue;
  }

  @NotNull
  private static ClassExpressionResolve resolveReferenceListMemberNoCache(@NotNull JSReferenceListMember member) {
    if (member == null) {
      $$$reportNull$$$0(19);
    }

    JSImportHandler handler = getImportHandler(member);
    String text = member.getReferenceText();
    if (text != null) {
      Collection<? extends PsiElement> resolved = handler.resolveObjectOrTypeName(text, member);
      Collection<JSClass> classes = StreamEx.of(resolved).map(obj -> ObjectUtils.tryCast(obj, JSClass.class)).nonNull().toList();

      // do not process JS interfaces
      if (classes.isEmpty() || classes.stream().anyMatch(el -> !el.isInterface())) {
        if (classes.isEmpty() && !DialectDetector.isTypeScript(member)) {
          classes = resolveDirectlyToClasses(text, member);
        }

        if (classes.size() > 0) {
          ClassExpressionResolve resolve = new ClassExpressionResolve(classes, member.getTypeArgumentsAsTypes(), null);
          if (resolve == null) {
            $$$reportNull$$$0(20);
          }
          return resolve;
        }
      }

      if (!resolved.isEmpty()) {
        // Only non-class declarations contribute types, e.g. a variable sharing the name of an
        // interface; elements whose type is null after normalisation are dropped.
        final List<JSType> types = StreamEx.of(resolved).
          filter(el -> !(el instanceof JSClass)).
          <JSType>map(JSTypeUtils::getTypeOfElement).
          map(JSTypeUtils::getValuableType).
          nonNull().
          collect(Collectors.toList());
        JSType type = JSIntersectionTypeImpl.getIntersectionType(types, JSTypeSourceFactory.createTypeSource(member, true));

        ClassExpressionResolve resolve = resolveMemberType(member, null, type, classes);
        if (resolve == null) {
          $$$reportNull$$$0(21);
        }
        return resolve;
      }
      else if (!DialectDetector.isTypeScript(member)) { // unresolved JS class
        ClassExpressionResolve resolve = new ClassExpressionResolve(ContainerUtil.emptyList(), ContainerUtil.emptyList(), null);
        if (resolve == null) {
          $$$reportNull$$$0(22);
        }
        return resolve;
      }
    }

    ClassExpressionResolve resolve = resolveExpression(member);
    if (resolve == null) {
      $$$reportNull$$$0(23);
    }
    return resolve;
  }

  /**
   * Evaluates the member's expression and resolves its type. Tree loading is forced for the file
   * because the expression comes from the AST. A missing type gives NO_CONSTRUCTOR.
   */
  private static ClassExpressionResolve resolveExpression(@NotNull JSReferenceListMember member) {
    if (member == null) {
      $$$reportNull$$$0(24);
    }
    PsiFile containingFile = member.getContainingFile();
    JSExpression expressionToResolve = AstLoadingFilter.forceAllowTreeLoading(containingFile, () -> member.getExpression());
    Pair<JSType, Collection<JSClass>> typeWithSourceClasses = getTypeWithSourceClass(expressionToResolve);

    if (typeWithSourceClasses == null) return NO_CONSTRUCTOR;
    return resolveMemberType(member, expressionToResolve, typeWithSourceClasses.first, typeWithSourceClasses.second);
  }

  @NotNull
  public static ClassExpressionResolve resolveConstructorSignatures(@Nullable JSType type,
                                                                    @NotNull PsiElement typeArgumentsOwner,
                                                                    @NotNull final Collection<JSClass> directClassesAndInterfaces,
                                                                    @NotNull final List<JSType> directTypeArguments) {
    if (typeArgumentsOwner == null) {
      $$$reportNull$$$0(25);
    }

    if (directClassesAndInterfaces == null) {
      $$$reportNull$$$0(26);
    }

    if (directTypeArguments == null) {
      $$$reportNull$$$0(27);
    }

    if (type == null) {
      ClassExpressionResolve resolve = NO_CONSTRUCTOR;
      if (resolve == null) {
        $$$reportNull$$$0(28);
      }
      return resolve;
    }

    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    JSType forFunctionTypes = (type instanceof JSGenericTypeImpl) ? type.asRecordType() : type;

    final Collection<JSType> allFunctionTypes = JSTypeUtils.getFunctionType(forFunctionTypes, true, typeArgumentsOwner).collect(Collectors.toList());

    if (allFunctionTypes.isEmpty()) {
      ClassExpressionResolve resolve =
        new ClassExpressionResolve(type, ContainerUtil.<JSFunctionType>emptyList(), directClassesAndInterfaces, directTypeArguments, Errors.NO_CONSTRUCTOR);
      if (resolve == null) {
        $$$reportNull$$$0(29);
      }
      return resolve;
    }

    // Counts the type arguments written at the owner; for `extends Base<string>` argSize is 1.
    final List<JSType> argumentsForExpression = TypeScriptGenericTypesEvaluator
      .getTypeArgumentsForDeclarations(TypeScriptPsiUtil.getNestedTypeArguments(typeArgumentsOwner), null);
    final boolean isInstanceOf = typeArgumentsOwner instanceof JSBinaryExpression && ((JSBinaryExpression)typeArgumentsOwner).getOperationSign() == JSTokenTypes.INSTANCEOF_KEYWORD;

    final ArrayList<JSFunctionType> functionTypes = ContainerUtil.newArrayList();

    final int argSize = argumentsForExpression.size();

    for(JSType constructorType: allFunctionTypes) {
      JSFunctionType functionType = constructorType instanceof JSFunctionType ? (JSFunctionType) constructorType : null;

      if (functionType != null) {
        JSType returnType = getExpandedReturnType(functionType);

        // Example: with candidates `new <T>() => Base<T>` and `new () => Base<any>` and argSize 1,
        // only the first is kept.
        if (returnType != null && (argSize == getParameterListSize(constructorType) || isInstanceOf)) {
          functionTypes.add(functionType);
        }
      }
    }

    if (functionTypes.isEmpty()) {
      final ClassExpressionResolve resolve = new ClassExpressionResolve(type, ContainerUtil.emptyList(), directClassesAndInterfaces, directTypeArguments, Errors.NO_COUNT_TYPE_ARGUMENTS);
      if (resolve == null) {
        $$$reportNull$$$0(30);
      }
      return resolve;
    } else if (functionTypes.size() > 1) { // overloads
      // Mixin-shaped signatures are left out of the overload comparison but stay in functionTypes,
      // so they remain in the returned result.
      List<JSFunctionType> notMixins = excludeMixins(functionTypes);

      if (notMixins.size() > 1) {
        // Not null, because every kept signature passed the non-null return type test above; each
        // remaining return type is compared with this first one.
        JSType item = getExpandedReturnType(notMixins.get(0));
        assert item != null;

        boolean isFirst = true;
        final ProcessingContext context = JSTypeComparingContextService.getProcessingContextWithCache(typeArgumentsOwner);

        for (JSFunctionType jsType : notMixins) {
          if (isFirst) {
            isFirst = false;
            continue;
          }

          // One incomparable pair is enough to report MANY_CONSTRUCTORS_WITH_DIFF_TYPES, still
          // carrying all kept signatures.
          if (!TypeScriptTypeRelations.areTypesComparable(item, getExpandedReturnType(jsType), context)) {
            final ClassExpressionResolve resolve = new ClassExpressionResolve(type, functionTypes, directClassesAndInterfaces, directTypeArguments, Errors.MANY_CONSTRUCTORS_WITH_DIFF_TYPES);
            if (resolve == null) {
              $$$reportNull$$$0(31);
            }
            return resolve;
          }
        }
      }
    }

    final ClassExpressionResolve resolve = new ClassExpressionResolve(type, functionTypes, directClassesAndInterfaces, directTypeArguments, Errors.NO_ERROR);
    if (resolve == null) {
      $$$reportNull$$$0(32);
    }
    return resolve;
  }

  @Nullable
  private static JSType getExpandedReturnType(@NotNull JSFunctionType type) {
    if (type == null) {
      $$$reportNull$$$0(33);
    }
    final JSType returnType = type.getReturnType();

    return TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(returnType);
  }

  @NotNull
  public static Collection<JSType> getExpandedReturnTypes(@NotNull JSFunctionType type) {
    if (type == null) {
      $$$reportNull$$$0(34);
    }
    final JSType returnType = getExpandedReturnType(type);

    if (returnType instanceof JSIntersectionType) {
      List<JSType> types = ((JSIntersectionType)returnType).getTypes();
      if (types == null) {
        $$$reportNull$$$0(35);
      }
      return types;
    }
    else {
      Set<JSType> set = Collections.singleton(returnType);
      if (set == null) {
        $$$reportNull$$$0(36);
      }
      return set;
    }
  }

  @NotNull
  private static List<JSFunctionType> excludeMixins(@NotNull Collection<JSFunctionType> functionTypes) {
    if (functionTypes == null) {
      $$$reportNull$$$0(37);
    }
    List<JSFunctionType> list = StreamEx.of(functionTypes).filter(current -> !isMixinConstructor(current)).toList();
    if (list == null) {
      $$$reportNull$$$0(38);
    }
    return list;
  }

  /**
   * A mixin constructor has exactly one parameter, a rest parameter, whose simple type is absent
   * or any. Example: `new (...args: any[]) => X` is true, while `new (...args: string[])` and `new
   * (a: any)` are false.
   */
  public static boolean isMixinConstructor(@NotNull JSFunctionType functionType) {
    if (functionType == null) {
      $$$reportNull$$$0(39);
    }
    List<JSParameterTypeDecorator> parameters = functionType.getParameters();

    if (parameters.size() != 1) {
      return false;
    }

    JSParameterTypeDecorator decorator = parameters.get(0);

    if (!decorator.isRest()) {
      return false;
    }

    JSType decoratorType = decorator.getSimpleType();

    return decoratorType == null || decoratorType instanceof JSAnyType;
  }

  /**
   * Counts the type parameters declared on the signature's source element: `new <T, U>() => X`
   * gives 2. Sources that cannot own type parameters, or own no list, give 0.
   */
  private static int getParameterListSize(@NotNull JSType constructorType) {
    if (constructorType == null) {
      $$$reportNull$$$0(40);
    }
    final PsiElement sourceElement = constructorType.getSource().getSourceElement();
    if (!(sourceElement instanceof TypeScriptTypeParameterListOwner)) return 0;

    final TypeScriptTypeParameterListOwner owner = (TypeScriptTypeParameterListOwner)sourceElement;

    final TypeScriptTypeParameterList list = owner.getTypeParameterList();
    if (list == null) {
      return 0;
    }

    return list.getTypeParameters().length;
  }

  /**
   * Depth-first walk from the given declarations up the superclass chains of non-interface
   * classes; interfaces are not descended into. The visited set is shared across the whole walk.
   */
  private static boolean matchCycleDefs(@NotNull Collection<? extends PsiElement> elements, @Nullable PsiElement toFind, @NotNull Collection<PsiElement> visited) {
    if (elements == null) {
      $$$reportNull$$$0(41);
    }

    if (visited == null) {
      $$$reportNull$$$0(42);
    }

    if (elements.isEmpty() || toFind == null) return false;

    for (PsiElement element : elements) {
      // An element met a second time counts as a match, which also stops looping or very deep
      // chains.
      if (!visited.add(element)) {
        return true; // protection from very big recursive stack
      }

      if (element.isEquivalentTo(toFind)) {
        return true;
      }

      if (element instanceof JSClass && !((JSClass)element).isInterface()) {
        JSClass jsClass = (JSClass)element;
        final JSClass[] classes = jsClass.getSuperClasses();

        if (classes.length > 0) {
          if (matchCycleDefs(ContainerUtil.newArrayList(classes), toFind, visited)) return true;
        }
      }
    }
    return false;
  }

  @NotNull
  
  public Collection<JSElementWithSubstitutor<JSClass>> resolveMemberClasses(@NotNull JSReferenceListMember member) {
    if (member == null) {
      $$$reportNull$$$0(43);
    }
    ClassExpressionResolve resolve = resolveReferenceListMember(member);
    Collection directOrTypeClasses = resolve.getDirectOrTypeClasses();
    if (directOrTypeClasses == null) {
      $$$reportNull$$$0(44);
    }
    return directOrTypeClasses;
  }

  /**
   * Always throws. The code i selects the message. Codes for null arguments build "parameter,
   * class, method" arguments and throw IllegalArgumentException. All other codes report a null
   * return with "class, method" and throw IllegalStateException. Example: code 17 names parameter
   * 'member' of resolveReferenceListMember; code 0 falls to the defaults and names method create.
   */
  private static void $$$reportNull$$$0(int i) {
    String s;
    switch (i) {
      case 1: case 2: case 7: case 9: case 13: case 14: case 15: case 16: case 17: case 19: case 24:
      case 25: case 26: case 27: case 33: case 34: case 37: case 39: case 40: case 41: case 42: case 43:
        s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
      default:
        s = "@NotNull method %s.%s must not return null";
        break;
    }
    int size;
    switch (i) {
      case 1: case 2: case 7: case 9: case 13: case 14: case 15: case 16: case 17: case 19: case 24:
      case 25: case 26: case 27: case 33: case 34: case 37: case 39: case 40: case 41: case 42: case 43:
        size = 3;
        break;
      default:
        size = 2;
        break;
    }
    Object[] args = new Object[size];
    switch (i) {
      case 1: case 17: case 19: case 24: case 43:
        args[0] = "member";
        break;
      case 2: case 26:
        args[0] = "directClassesAndInterfaces";
        break;
      case 7: case 15: case 33: case 34:
        args[0] = "type";
        break;
      case 9:
        args[0] = "classExpressionResolve";
        break;
      case 13:
        args[0] = "result";
        break;
      case 14:
        args[0] = "typeArguments";
        break;
      case 16:
        args[0] = "element";
        break;
      case 25:
        args[0] = "typeArgumentsOwner";
        break;
      case 27:
        args[0] = "directTypeArguments";
        break;
      case 37:
        args[0] = "functionTypes";
        break;
      case 39:
        args[0] = "functionType";
        break;
      case 40:
        args[0] = "constructorType";
        break;
      case 41:
        args[0] = "elements";
        break;
      case 42:
        args[0] = "visited";
        break;
      default:
        args[0] = "com/intellij/lang/javascript/psi/ecma6/impl/ES6ReferenceListImpl";
        break;
    }
    switch (i) {
      case 1: case 2: case 7: case 9: case 13: case 14: case 15: case 16: case 17: case 19: case 24:
      case 25: case 26: case 27: case 33: case 34: case 37: case 39: case 40: case 41: case 42: case 43:
        args[1] = "com/intellij/lang/javascript/psi/ecma6/impl/ES6ReferenceListImpl";
        break;
      case 3: case 4: case 5: case 6:
        args[1] = "resolveMemberType";
        break;
      case 8:
        args[1] = "getReferencedClassesImpl";
        break;
      case 10: case 11: case 12:
        args[1] = "getClassesForTypes";
        break;
      case 18:
        args[1] = "resolveReferenceListMember";
        break;
      case 20: case 21: case 22: case 23:
        args[1] = "resolveReferenceListMemberNoCache";
        break;
      case 28: case 29: case 30: case 31: case 32:
        args[1] = "resolveConstructorSignatures";
        break;
      case 35: case 36:
        args[1] = "getExpandedReturnTypes";
        break;
      case 38:
        args[1] = "excludeMixins";
        break;
      case 44:
        args[1] = "resolveMemberClasses";
        break;
      default:
        args[1] = "create";
        break;
    }
    switch (i) {
      case 1: case 2:
        args[2] = "resolveMemberType";
        break;
      case 7:
        args[2] = "isCycleDefs";
        break;
      case 9:
        args[2] = "getClassesForTypes";
        break;
      case 13: case 14: case 15:
        args[2] = "resolveAndAddElement";
        break;
      case 16:
        args[2] = "getTypeWithSourceClass";
        break;
      case 17:
        args[2] = "resolveReferenceListMember";
        break;
      case 19:
        args[2] = "resolveReferenceListMemberNoCache";
        break;
      case 24:
        args[2] = "resolveExpression";
        break;
      case 25: case 26: case 27:
        args[2] = "resolveConstructorSignatures";
        break;
      case 33:
        args[2] = "getExpandedReturnType";
        break;
      case 34:
        args[2] = "getExpandedReturnTypes";
        break;
      case 37:
        args[2] = "excludeMixins";
        break;
      case 39:
        args[2] = "isMixinConstructor";
        break;
      case 40:
        args[2] = "getParameterListSize";
        break;
      case 41: case 42:
        args[2] = "matchCycleDefs";
        break;
      case 43:
        args[2] = "resolveMemberClasses";
        break;
      default:
        break;
    }
    String message = String.format(s, args);
    RuntimeException e;
    switch (i) {
      case 1: case 2: case 7: case 9: case 13: case 14: case 15: case 16: case 17: case 19: case 24:
      case 25: case 26: case 27: case 33: case 34: case 37: case 39: case 40: case 41: case 42: case 43:
        e = new IllegalArgumentException(message);
        break;
      default:
        e = new IllegalStateException(message);
        break;
    }
    throw e;
  }

  /**
   * Immutable outcome of resolving one member. It holds either direct classes only
   * (constructorType null, no signatures) or a constructor type with its kept signatures. Both
   * shapes carry the member's type arguments and an error status, where null and NO_ERROR both
   * mean success.
   */
  public static class ClassExpressionResolve {
    @Nullable
    public final JSType constructorType;
    @NotNull
    public final Collection<JSFunctionType> constructorFunctions;
    @NotNull
    public final Collection<JSClass> directClassesAndInterfaces;
    @NotNull
    private final List<JSType> myDirectTypeArguments;
    @Nullable
    public final Errors constructorError;

    /**
     * Computed at most once per instance, on the first getDirectOrTypeClasses call, so return-type
     * resolution is deferred until classes are actually requested.
     */
    private final AtomicNotNullLazyValue<Collection<JSElementWithSubstitutor<JSClass>>> classesFromConstructors = AtomicNotNullLazyValue.createValue(() -> {
      return getClassesForTypes(ClassExpressionResolve.this);
    });

    /**
     * Direct-only form: no constructor type and no signatures.
     */
    public ClassExpressionResolve(@NotNull final Collection<JSClass> directClassesAndInterfaces, @NotNull final List<JSType> directTypeArguments, @Nullable Errors constructorError) {
      this(null, ContainerUtil.<JSFunctionType>emptyList(), directClassesAndInterfaces, directTypeArguments, constructorError);
    }

    public ClassExpressionResolve(@Nullable final JSType constructorType, @NotNull final Collection<JSFunctionType> constructorFunctions, @NotNull final Collection<JSClass> directClassesAndInterfaces, @NotNull final List<JSType> directTypeArguments, @Nullable Errors constructorError) {
      if (constructorFunctions == null) {
        $$$reportNull$$$0(2);
      }
      if (directClassesAndInterfaces == null) {
        $$$reportNull$$$0(3);
      }
      if (directTypeArguments == null) {
        $$$reportNull$$$0(4);
      }

      this.constructorType = constructorType;
      this.constructorFunctions = constructorFunctions;
      this.directClassesAndInterfaces = directClassesAndInterfaces;
      myDirectTypeArguments = directTypeArguments;
      this.constructorError = constructorError;
    }

    /** Each class with the substitution of its type parameters by the member's type arguments. */
    @NotNull
    private static Collection<JSElementWithSubstitutor<JSClass>> toListWithSubstitutor(@NotNull Collection<JSClass> classes, @NotNull List<JSType> typeArguments) {
      List<JSElementWithSubstitutor<JSClass>> result = new java.util.ArrayList<>();
      for (JSClass jsClass : classes) {
        // Unlike resolveAndAddElement, a class that can own type parameters gets a substitutor
        // even when the argument list is empty; every entry is marked instance-side.
        JSTypeSubstitutor substitutor = jsClass instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner
          ? com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(
              (com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner)jsClass, typeArguments)
          : JSTypeSubstitutor.EMPTY;
        result.add(new JSElementWithSubstitutor<>(jsClass, substitutor, false));
      }
      return result;
    }

    /**
     * A null status counts as success, so direct results built with null report no error.
     */
    public boolean hasError() {
      return constructorError != null && constructorError != Errors.NO_ERROR;
    }

    @NotNull
    public Collection<JSElementWithSubstitutor<JSClass>> getDirectOrTypeClasses() {
      if (constructorError == Errors.CIRCLE) {
        List list = ContainerUtil.emptyList();
        if (list == null) {
          $$$reportNull$$$0(5);
        }
        return list;
      }
      Set<JSElementWithSubstitutor<JSClass>> objects = ContainerUtil.newHashSet();
      objects.addAll(toListWithSubstitutor(directClassesAndInterfaces, myDirectTypeArguments));
      objects.addAll(classesFromConstructors.getValue());

      if (objects == null) {
        $$$reportNull$$$0(6);
      }
      return objects;
    }

    /**
     * Always throws. Codes 5 and 6 report a null return from getDirectOrTypeClasses as
     * IllegalStateException. Every other code reports a null constructor argument as
     * IllegalArgumentException naming <init>, with any code not listed falling to
     * directClassesAndInterfaces as the parameter name.
     */
    private static void $$$reportNull$$$0(int i) {
      boolean isReturn = i == 5 || i == 6;
      String s = isReturn
                 ? "@NotNull method %s.%s must not return null"
                 : "Argument for @NotNull parameter '%s' of %s.%s must not be null";
      Object[] args = new Object[isReturn ? 2 : 3];
      switch (i) {
        case 1: case 4:
          args[0] = "directTypeArguments";
          break;
        case 2:
          args[0] = "constructorFunctions";
          break;
        case 5: case 6:
          args[0] = "com/intellij/lang/javascript/psi/ecma6/impl/ES6ReferenceListImpl$ClassExpressionResolve";
          break;
        default:
          args[0] = "directClassesAndInterfaces";
          break;
      }
      if (isReturn) {
        args[1] = "getDirectOrTypeClasses";
      }
      else {
        args[1] = "com/intellij/lang/javascript/psi/ecma6/impl/ES6ReferenceListImpl$ClassExpressionResolve";
        args[2] = "<init>";
      }
      String message = String.format(s, args);
      throw isReturn ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }
  }
}
