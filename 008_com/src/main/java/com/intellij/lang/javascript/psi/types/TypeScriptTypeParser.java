/*
 * Builds JSType models for TypeScript and JavaScript declarations: function types from function
 * items, record types from classes, interfaces, type aliases and enums by walking the class
 * hierarchy, and record types for modules. buildResolvedType maps a type to its source elements
 * through resolveElementsByType, then addTypeMembersFromClass turns each element into members via
 * buildTypeFromClass, buildTypeForModule or call signatures. Function types and instance-side
 * class records are cached on the PSI element through CachedValuesManager, and the class cache
 * runs under RecursionManager so cyclic hierarchies end instead of recursing.
 * TypeParameterGenericId gives generic parameters an identity based on name and owner for use in
 * substitutors.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeInfoOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSImportHandlingUtil;
import com.intellij.lang.javascript.psi.resolve.JSRecursionGuard;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptTypeParser {
  /**
   * Computes the instance-side record of a class including supers, with memoization off.
   * doPreventingRecursion returns null when the same class is already being computed further up
   * the stack, for example while building A its super chain leads back to A. In that case an empty
   * record sourced from the class is cached, so the cycle yields no members instead of endless
   * recursion. The result is dropped whenever the shared type invalidation dependency changes.
   */
  private static final ParameterizedCachedValueProvider<JSRecordType, JSClass> BUILD_CLASS_PROVIDER = currentClass -> {
    JSRecordType result = RecursionManager.doPreventingRecursion(currentClass, false,
                                                                 () -> buildTypeFromClass(currentClass, false, true));
    if (result == null) result = new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(currentClass, false), ContainerUtil.emptyList());

    return CachedValueProvider.Result.create(result, JSTypeUtils.getTypeInvalidationDependency());
  };
  @SuppressWarnings({"unchecked"})
  private static final Key<ParameterizedCachedValue<JSRecordType, JSClass>> BUILD_CLASS_CACHE_KEY = Key.create("ts.create.record.cl");
  /**
   * Per-function slot for buildFunctionType; each cached value depends only on the function
   * element it is stored on.
   */
  private static final Key<CachedValue<JSFunctionType>> TS_FULL_FUNCTION_CACHE_KEY = Key.create("ts.fn.full.type.cache");

  @Deprecated
  public static @NotNull JSType buildTypeFromTypeScript(final @NotNull JSTypeDeclaration type) {
    return type.getJSType();
  }

  /**
   * The item is cast to JSFunction unconditionally, so callers must pass a JSFunction. For a
   * constructor whose built type is a JSFunctionTypeImpl, the result is a record holding one call
   * signature with the new flag set, so it describes construction rather than a plain call; every
   * other function returns its function type unchanged.
   */
  public static @NotNull JSType buildTypeForFunctionItem(final @NotNull JSFunctionItem type, JSTypeSource source) {
    JSFunctionType jsType = buildFunctionType(type);
    if (((JSFunction)type).isConstructor() && jsType instanceof JSFunctionTypeImpl) {
      List<JSRecordType.TypeMember> typeMembers = new SmartList<JSRecordType.TypeMember>(new JSRecordTypeImpl.CallSignatureImpl(true, jsType));
      return new JSRecordTypeImpl(source, typeMembers);
    }
    return jsType;
  }

  public static @NotNull JSFunctionType buildFunctionType(final @NotNull JSFunctionItem function) {
    // Recomputed only after the function element itself changes; every call in between returns the
    // same instance.
    JSFunctionType cachedValue = CachedValuesManager.getCachedValue(function, TS_FULL_FUNCTION_CACHE_KEY, () ->
      CachedValueProvider.Result.create(buildFunctionTypeImpl(function), function));

    return cachedValue;
  }

  private static @NotNull JSFunctionType buildFunctionTypeImpl(final @NotNull JSFunctionItem function) {
    return buildFunctionTypeImpl(function, function.getReturnType());
  }

  /**
   * Gathers one parameter decorator per parameter in declaration order and takes an explicit this
   * type only from TypeScriptFunction. A constructor with no type parameters of its own borrows
   * those of its enclosing non-interface class. For example, in class Box<T> { constructor(v: T)
   * {} }, the constructor's type becomes generic over T, so T inside the parameter types stays
   * bound.
   */
  static TypeScriptJSFunctionTypeImpl buildFunctionTypeImpl(final @NotNull JSFunctionItem type, final @Nullable JSType returnType) {
    List<JSParameterTypeDecorator> decorators = new SmartList<>();
    for (JSParameterItem parameter : type.getParameters()) {
      decorators.add(parameter.getTypeDecorator());
    }

    JSTypeSource source = JSTypeSourceFactory.createTypeSource(type, true);

    JSType thisType = type instanceof TypeScriptFunction ? ((TypeScriptFunction)type).getExplicitThisType() : null;
    TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(type);
    if (typeParameters.length == 0 &&
        type instanceof JSFunction &&
        ((JSFunction)type).isConstructor()) {
      JSClass jsClass = JSUtils.getMemberContainingClass(type);
      if (jsClass != null && !jsClass.isInterface()) {
        typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(jsClass);
      }
    }
    List<TypeScriptGenericDeclarationTypeImpl> generics = TypeScriptGenericTypesEvaluator.buildGenericParameterDeclarations(typeParameters);
    return new TypeScriptJSFunctionTypeImpl(source, generics, decorators, thisType, returnType);
  }

  /**
   * Appends the members of an object-type body to typeMembers. A null body adds nothing, and
   * members that the member parser turns into null are dropped. When skipNewSignatures is true,
   * construct signatures are left out.
   */
  public static void addObjectTypeProperties(final @NotNull List<JSRecordType.TypeMember> typeMembers,
                                             final @Nullable TypeScriptObjectType type,
                                             final @Nullable JSTypeSubstitutor typeSubstitutor,
                                             final boolean skipNewSignatures) {
    if (type == null) return;
    TypeScriptTypeMember[] candidates = type.getTypeMembers();
    List<JSRecordType.TypeMember> members =
      StreamEx.of(candidates)
              .map(el -> TypeScriptTypeMemberParser.buildTypeMember(el, typeSubstitutor))
              .nonNull().toList();
    filterAndFillTypeMembers(members, typeMembers, skipNewSignatures);
  }

  /**
   * Appends candidates to result in their original order, skipping call signatures with hasNew
   * when skipNewSignatures is set; all other members pass unchanged.
   */
  private static void filterAndFillTypeMembers(final @NotNull List<JSRecordType.TypeMember> candidates,
                                               final @NotNull List<JSRecordType.TypeMember> result,
                                               final boolean skipNewSignatures) {
    for (JSRecordType.TypeMember typeMember : candidates) {
      if (skipNewSignatures && typeMember instanceof JSRecordType.CallSignature && ((JSRecordType.CallSignature)typeMember).hasNew()) {
        continue;
      }
      result.add(typeMember);
    }
  }

  /**
   * The instance side comes from the per-class parameterized cache, which includes supers and
   * library-source overriding. The static side is rebuilt on every call.
   */
  public static @NotNull JSRecordType buildTypeFromClass(final @NotNull JSClass clazz, final boolean isStatic) {
    if (!isStatic) {
      JSRecordType cached = CachedValuesManager.getManager(clazz.getProject())
        .getParameterizedCachedValue(clazz, BUILD_CLASS_CACHE_KEY, BUILD_CLASS_PROVIDER, false, clazz);
      return cached;
    }
    return buildTypeFromClass(clazz, true, true);
  }

  public static @NotNull JSRecordType buildTypeFromClass(final @NotNull JSClass clazz,
                                                         final boolean isStatic,
                                                         final boolean includeSupers) {
    // Includes abstract members and interface members from the hierarchy, then rewrites
    // library-origin sources through overrideSourceForLibrarySymbols.
    JSRecordType type = buildTypeFromClass(clazz, isStatic, includeSupers, true, true);
    return overrideSourceForLibrarySymbols(clazz, type);
  }

  public static @NotNull JSRecordType buildTypeFromClass(final @NotNull JSClass clazz,
                                                         final boolean isStatic,
                                                         final boolean includeSupers,
                                                         final boolean includeAbstractMembers,
                                                         final boolean includeInterfaceMembers) {
    // A type alias with a parsed declaration returns that declaration's record form directly, and
    // every other flag is ignored. An alias without a parsed declaration falls through to the
    // hierarchy walk.
    if (clazz instanceof TypeScriptTypeAlias) {
      JSType declaration = ((TypeScriptTypeAlias)clazz).getParsedTypeDeclaration();
      if (declaration != null) {
        return declaration.asRecordType();
      }
    }
    final JSTypeSource source = JSTypeSourceFactory.createTypeSource(clazz, true);
    final ArrayList<JSRecordType.TypeMember> typeMembers = new ArrayList<>();
    // An enum gets a number-to-string index signature, which models the reverse mapping where
    // indexing the enum with a numeric value gives a member name.
    if (clazz instanceof TypeScriptEnum) {
      typeMembers.add(new JSRecordTypeImpl.IndexSignatureImpl(
        new JSNumberType(true, source, JSTypeContext.INSTANCE),
        new JSStringType(true, source, JSTypeContext.INSTANCE),
        clazz,
        false
      ));
    }

    // Called once for each class in the hierarchy, with a substitutor that maps that class's type
    // parameters to the arguments supplied by the subclass chain. Every member found is appended
    // to the shared typeMembers list.
    final JSClassUtils.JSClassHierarchyProcessor processor = new JSClassUtils.JSClassHierarchyProcessor() {
      private boolean isFunctionProcessed = false;

      @Override
      public boolean process(@NotNull JSClass<?> currentClass,
                             @NotNull JSTypeSubstitutor typeSubstitutor,
                             boolean fromImplements,
                             boolean fromStaticContext,
                             int depth) {
        // Classes reached through a static context belong to the constructor side, so they are
        // skipped when the instance side is being built.
        if (fromStaticContext && !isStatic) {
          return true;
        }
        // A Function-named class from a TypeScript library file contributes its members only once,
        // and they are taken from the starting class rather than from currentClass. Later
        // encounters in the walk return right away through isFunctionProcessed.
        if (currentClass != clazz && TypeScriptTypeParser.isFunctionClass(currentClass)) {
          if (isFunctionProcessed) {
            return true;
          }
          JSRecordType recordFunction = TypeScriptUtil.getFunctionTypeMembers(clazz);
          if (recordFunction != null) {
            typeMembers.addAll(recordFunction.getTypeMembers());
          }
          isFunctionProcessed = true;
          return true;
        }
        if (currentClass instanceof TypeScriptTypeAlias) {
          // Aliases and interfaces have no static side of their own. They contribute to the
          // instance side, or to the static side only when reached through a static context, and
          // in that case their construct signatures are filtered out.
          if (!isStatic || fromStaticContext) {
            JSRecordType recordType = TypeScriptUtil.getTypeAliasRecordTypeForSubstitutor((TypeScriptTypeAlias)currentClass, typeSubstitutor);
            if (recordType != null) {
              filterAndFillTypeMembers(recordType.getTypeMembers(), typeMembers, fromStaticContext);
            }
          }
        }
        else if (currentClass instanceof TypeScriptInterface) {
          if (!isStatic || fromStaticContext) {
            TypeScriptObjectType body = ((TypeScriptInterface)currentClass).getBody();
            addObjectTypeProperties(typeMembers, body, typeSubstitutor, fromStaticContext);
          }
        }
        else {
          // Plain class members are built relative to the starting class, using its isStatic flag
          // and its type source, while the current substitutor binds inherited generics. Abstract
          // members are skipped only when includeAbstractMembers is false.
          for (JSElement element : currentClass.getMembers()) {
            if (element instanceof JSAttributeListOwner && !includeAbstractMembers) {
              JSAttributeListOwner function = (JSAttributeListOwner)element;
              JSAttributeList list = function.getAttributeList();
              if (list != null && list.hasModifier(JSAttributeList.ModifierType.ABSTRACT)) {
                continue;
              }
            }
            JSRecordType.TypeMember typeMember = TypeScriptTypeMemberParser.buildTypeMemberFromClassMember(clazz, element, isStatic, source, typeSubstitutor);
            if (typeMember != null) {
              typeMembers.add(typeMember);
            }
          }

          // For JavaScript classes, members that the class resolver reports under the class's
          // qualified name in the starting class's file are added as properties. Only named
          // definition expressions are used.
          if (DialectDetector.isJavaScript(currentClass)) {
            String classQName = currentClass.getQualifiedName();
            if (classQName != null) {
              JSClassResolver.getInstance().processNamespaceMembers(classQName, clazz.getContainingFile(), true, member -> {
                final JSPsiElementBase e = member;
                if (e instanceof JSDefinitionExpression && e.getName() != null) {
                  typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(e.getName(), ((JSDefinitionExpression)e).getJSType(), false, e));
                }
                return true;
              });
            }
            // and so do the fields its constructor and its other instance methods assign to their own this ("this.foo = ...", not
            // a nested plain function's this), on the instance side
            for (JSFunction function : isStatic ? JSFunction.EMPTY_ARRAY : currentClass.getFunctions()) {
              JSAttributeList list = function.getAttributeList();
              if (list != null && list.hasModifier(JSAttributeList.ModifierType.STATIC)) continue;
              for (JSDefinitionExpression e : PsiTreeUtil.findChildrenOfType(function, JSDefinitionExpression.class)) {
                if (e.getExpression() instanceof JSReferenceExpression &&
                    ((JSReferenceExpression)e.getExpression()).getQualifier() instanceof JSThisExpression thisExpression &&
                    JSContextResolver.findContextElement(thisExpression) == currentClass && e.getName() != null) {
                  typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(e.getName(), e.getJSType(), false, e));
                }
              }
            }
          }
        }
        return true;
      }
    };
    // Without supers, only the class itself is processed, with an empty substitutor, outside any
    // static context, at depth 0.
    if (includeSupers) {
      JSClassUtils.processClassesInHierarchy(clazz, includeInterfaceMembers, processor);
    }
    else {
      processor.process(clazz, JSTypeSubstitutor.EMPTY, false, false, 0);
    }

    // The static side of a non-compile-time type needs a construct signature and a prototype
    // property. Each is added only if the hierarchy did not already provide one. For example,
    // class A {} on the static side gains new () => A and an implicit prototype.
    if (!(clazz instanceof TypeScriptCompileTimeType) && isStatic) {
      boolean hasConstructor = false;
      boolean hasPrototype = false;
      for (JSRecordType.TypeMember member : typeMembers) {
        if (member instanceof JSRecordType.CallSignature && ((JSRecordType.CallSignature)member).hasNew()) {
          hasConstructor = true;
        }
        if (member instanceof JSRecordType.PropertySignature && "prototype".equals(((JSRecordType.PropertySignature)member).getMemberName())) {
          hasPrototype = true;
        }
      }
      if (!hasConstructor) {
        JSFunctionTypeImpl functionType = createConstructorType(clazz, source);
        typeMembers.add(new JSRecordTypeImpl.CallSignatureImpl(true, functionType));
      }
      if (!hasPrototype) {
        JSImplicitPrototypeElement property = JSClassUtils.getImplicitPrototypeProperty(clazz);
        typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(property.getName(), property.getJSType(), false, property));
      }
    }

    // An anonymous class's instance side becomes a JSSimpleRecordTypeImpl, while named classes and
    // all static sides use JSRecordTypeImpl.
    JSRecordTypeImpl impl = clazz.getName() == null && !isStatic
                            ? new JSSimpleRecordTypeImpl(source, typeMembers)
                            : new JSRecordTypeImpl(source, typeMembers);
    return impl;
  }

  /**
   * The constructor type has no parameters. A generic class carries its type parameters as the
   * function's generics, so class Box<T> yields a generic constructor returning Box<T>; a
   * non-generic class gets a plain JSFunctionTypeImpl.
   */
  public static @NotNull JSFunctionTypeImpl createConstructorType(final @NotNull JSClass clazz,
                                                                  final @NotNull JSTypeSource source) {
    JSType returnType = createConstructorReturnType(clazz, source);

    TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(clazz);
    if (typeParameters.length > 0) {
      List<TypeScriptGenericDeclarationTypeImpl> generics = TypeScriptGenericTypesEvaluator.buildGenericParameterDeclarations(typeParameters);
      return new TypeScriptJSFunctionTypeImpl(source, generics, ContainerUtil.emptyList(), null, returnType);
    }
    return new JSFunctionTypeImpl(source, ContainerUtil.emptyList(), returnType);
  }

  static @NotNull JSType createConstructorReturnType(final @NotNull JSClass clazz,
                                                     final @NotNull JSTypeSource source) {
    // An unnamed class returns its structural instance record, built without going through the
    // cache. A named class returns a named instance type, wrapped as a generic applied to its own
    // type parameters when it has any, for example Box<T>.
    JSType rawConstructorType;
    String name = clazz.getQualifiedName();
    if (StringUtil.isEmpty(name)) {
      rawConstructorType = buildTypeFromClass(clazz, false, true);
    }
    else {
      rawConstructorType = JSNamedTypeFactory.createType(name, source, JSContext.INSTANCE);

      TypeScriptTypeParameter[] typeParameters = TypeScriptPsiUtil.getTypeParametersForOwner(clazz);
      if (typeParameters.length > 0) {
        List<JSType> types = TypeScriptGenericTypesEvaluator.buildGenericParameters(typeParameters);
        rawConstructorType = new JSGenericTypeImpl(source, rawConstructorType, types);
      }
    }

    // When getMixinInstanceType finds a mixin base, the instance type is intersected with it, so
    // members coming from a generic mixin call are visible on instances.
    JSType mixinType = getMixinInstanceType(clazz, source);
    if (mixinType == null) {
      return rawConstructorType;
    }
    JSType intersectionType = JSIntersectionTypeImpl.getIntersectionType(
      StreamEx.of(rawConstructorType, mixinType).nonNull().toList(),
      source
    );
    return intersectionType;
  }

  private static @Nullable JSType getMixinInstanceType(@NotNull JSClass clazz, @NotNull JSTypeSource source) {
    // Only local TypeScript classes whose extends list is an ES6 reference list are considered,
    // and only the first entry of that list is used.
    if (!(clazz instanceof TypeScriptClass) || !ES6PsiUtil.isLocalClass(clazz)) return null;

    JSReferenceList list = clazz.getExtendsList();
    if (!(list instanceof ES6ReferenceList)) return null;

    JSReferenceListMember[] members = list.getMembers();
    JSReferenceListMember member = ArrayUtil.getFirstElement(members);
    if (member == null) return null;

    ES6ReferenceListImpl.ClassExpressionResolve resolve = ES6ReferenceListImpl.resolveReferenceListMember(member);
    JSType type = resolve.constructorType;
    // A resolved constructor type that hasForeignGenericParameter turns into its instance type. A
    // function type yields its new or return type directly, while any other type is wrapped in
    // JSApplyNewType. Every other case returns null.
    if (type != null && JSTypeUtils.hasForeignGenericParameter(type)) {
      return type instanceof JSFunctionType ? JSTypeUtils.getNewOrReturnType(type, true) : new JSApplyNewType(type, source);
    }

    return null;
  }

  /**
   * Both tests must hold: the name is one of the Function class names, and the containing file is
   * a TypeScript library file. A project class with the same name therefore does not count.
   */
  private static boolean isFunctionClass(JSClass<?> currentClass) {
    String fileName = currentClass.getContainingFile().getName();
    return JSCommonTypeNames.FUNCTION_CLASS_NAMES.contains(currentClass.getName()) &&
           TypeScriptLibraryProvider.getService(currentClass.getProject()).isLibraryFileName(fileName);
  }

  /**
   * A getter gives its return type. A setter gives the type of its single parameter, and a setter
   * with zero or several parameters gives null. Any other function gives its full cached function
   * type, any other type-info owner gives its JSType, and everything else gives null.
   */
  public static @Nullable JSType buildTypeFromClassMember(final PsiElement element) {
    if (element instanceof JSFunction) {
      if (((JSFunction)element).isGetProperty()) {
        return ((JSFunction)element).getReturnType();
      }
      else if (((JSFunction)element).isSetProperty()) {
        JSParameterItem[] parameters = ((JSFunction)element).getParameters();
        if (parameters.length == 1) {
          return parameters[0].getSimpleType();
        }
      }
      else {
        return buildFunctionType((JSFunction)element);
      }
    }
    else if (element instanceof JSTypeInfoOwner) {
      return ((JSTypeInfoOwner)element).getJSType();
    }
    return null;
  }

  private static JSRecordType buildResolvedType(final @NotNull Collection<? extends PsiElement> elements,
                                                final @NotNull JSType type,
                                                final @Nullable JSRecursionGuard recursionGuard) {
    // The walk is static only when the type is a named type marked STATIC. Members from all
    // elements are merged into one record that keeps the type's own source.
    boolean isStatic = type instanceof JSNamedType && ((JSNamedType)type).isStaticOrInstance() == JSContext.STATIC;
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (PsiElement element : sortElements(elements)) {
      addTypeMembersFromClass(type, isStatic, members, element, recursionGuard);
    }
    return new JSRecordTypeImpl(type.getSource(), members);
  }

  /**
   * Classes without supers are moved to the front and everything else follows, each group keeping
   * its relative order. For example, [f, C, D extends C] becomes [C, f, D]. Collections with zero
   * or one element are returned as they are.
   */
  private static @NotNull Collection<? extends PsiElement> sortElements(final @NotNull Collection<? extends PsiElement> elements) {
    if (elements.size() <= 1) {
      return elements;
    }
    List<PsiElement> result = ContainerUtil.newArrayListWithCapacity(elements.size());
    final List<PsiElement> restElements = ContainerUtil.newSmartList();
    for (final PsiElement element : elements) {
      List<PsiElement> toAdd = element instanceof JSClass && ((JSClass)element).getSupers().length == 0 ? result : restElements;
      toAdd.add(element);
    }
    result.addAll(restElements);
    return result;
  }

  private static @NotNull JSRecordType overrideSourceForLibrarySymbols(final @NotNull PsiElement context, final @NotNull JSRecordType resultType) {
    // The result is scanned first. If no source element of any member lies in a TypeScript library
    // file, the original type is returned untouched.
    Set<VirtualFile> libraries = TypeScriptLibraryProvider.getAllLibraries(context.getProject());

    boolean hasSourceFromLibrary = false;
    for (JSRecordType.TypeMember member : resultType.getTypeMembers()) {
      List<PsiElement> sourceElements = member.getMemberSource().getAllSourceElements();
      for (PsiElement element : sourceElements) {
        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
        if (virtualFile != null && libraries.contains(virtualFile)) {
          hasSourceFromLibrary = true;
          break;
        }
      }
    }

    if (!hasSourceFromLibrary) return resultType;

    JSTypeSource resultTypeSource = resultType.getSource();

    // Named and generic types whose source element sits in a library file are copied with the
    // result's own source, and types that already carry that source are kept. If the rewrite does
    // not produce a record, the original is returned.
    JSType candidate = JSTypeBaseImpl.replaceSourceRecursive(resultType, (Function<JSTypeBaseImpl, JSType>)candidateElement -> {
      JSTypeBaseImpl el = candidateElement;
      if (el instanceof JSNamedType || el instanceof JSGenericTypeImpl) {
        if (el.getSource() == resultTypeSource) {
          return el;
        }
        VirtualFile virtualFile = PsiUtilCore.getVirtualFile(el.getSource().getSourceElement());
        if (virtualFile != null && libraries.contains(virtualFile)) {
          return el.copyWithNewSource(resultTypeSource);
        }
      }
      return el;
    });

    return candidate instanceof JSRecordType ? (JSRecordType)candidate : resultType;
  }

  public static JSRecordType buildResolvedType(final Collection<? extends PsiElement> elements, final JSType type) {
    // Starts without a guard; one is created lazily when a type alias is first met.
    return buildResolvedType(elements, type, null);
  }

  public static @NotNull JSRecordType buildResolvedType(final @Nullable JSType type) {
    Collection<? extends PsiElement> elements = resolveElementsByType(type);
    return buildResolvedType(elements, type);
  }

  /**
   * A null type, a missing source element, or a non-TypeScript source gives an empty list. A
   * function type sourced from a function, or a generic wrapping such a function type, resolves to
   * that function. All other types go through import-aware resolution from the source element.
   */
  public static @NotNull Collection<? extends PsiElement> resolveElementsByType(final @Nullable JSType type) {
    if (type == null) {
      return Collections.emptyList();
    }
    PsiElement sourceElement = type.getSource().getSourceElement();
    if (sourceElement == null || !DialectDetector.isTypeScript(sourceElement)) {
      return Collections.emptyList();
    }
    if (type instanceof JSFunctionTypeImpl && sourceElement instanceof JSFunction) {
      return ContainerUtil.createMaybeSingletonList(sourceElement);
    }
    if (type instanceof JSGenericTypeImpl && ((JSGenericTypeImpl)type).getType() instanceof JSFunctionTypeImpl) {
      PsiElement originSourceElement = ((JSGenericTypeImpl)type).getType().getSource().getSourceElement();
      if (originSourceElement instanceof JSFunction) {
        return ContainerUtil.createMaybeSingletonList(originSourceElement);
      }
    }
    return JSImportHandlingUtil.resolveElementsByType(type, sourceElement);
  }

  private static void addTypeMembersFromClass(@NotNull JSType type,
                                              final boolean isStatic,
                                              @NotNull List<JSRecordType.TypeMember> members,
                                              @NotNull PsiElement resolvedElement,
                                              final @Nullable JSRecursionGuard recursionGuard) {
    // An enum member is widened to its enum, so the enum's members are collected instead of the
    // single field.
    if (resolvedElement instanceof TypeScriptEnumField) {
      resolvedElement = ((TypeScriptEnumField)resolvedElement).getOwner();
    }
    if (resolvedElement instanceof JSClass) {
      // An array type is rewritten into its generic form, and outer generics are unwrapped while
      // remembering that they were present. This lets the generic branch apply the type arguments
      // to the resolved class.
      if (type instanceof JSArrayTypeImpl) type = ((JSArrayTypeImpl)type).asGenericType();

      JSRecordType classType = null;
      boolean hasOuters = false;
      if (type instanceof JSTypeWithOuterGenerics) {
        type = ((JSTypeWithOuterGenerics)type).getType();
        hasOuters = true;
      }

      if (type instanceof JSGenericTypeImpl) {
        classType = JSTypeCastUtil.buildWithAppliedGenericArguments((JSClass)resolvedElement, (JSGenericTypeImpl)type, hasOuters);
      }
      else if (resolvedElement instanceof TypeScriptTypeAlias) {
        // The guard stops alias cycles such as type A = B; type B = A, where the second visit to A
        // returns without adding anything. Removing the alias in finally lets sibling branches
        // visit the same alias again.
        JSRecursionGuard guard = recursionGuard == null ? new JSRecursionGuard() : recursionGuard;

        if (guard.isAlreadyProcessingItem(resolvedElement)) return;

        guard.addProcessingItem(resolvedElement);
        try {
          JSType declaration = ((TypeScriptTypeAlias)resolvedElement).getParsedTypeDeclaration();


          if (declaration instanceof JSRecordType) {
            classType = (JSRecordType)declaration;
          }
          else if (declaration instanceof JSFunctionTypeImpl) {
            classType = declaration.asRecordType();
          }
          else if (declaration != null) {
            // Declarations that are neither records nor function types, such as references to
            // other types, are resolved again with the same guard.
            classType = buildResolvedType(resolveElementsByType(declaration), declaration, guard);
          }
        }
        finally {
          guard.removeProcessingItem(resolvedElement);
        }
      }
      else {
        classType = buildTypeFromClass((JSClass)resolvedElement, isStatic);
      }
      if (classType != null) {
        // Only public properties are copied, while call, construct and index signatures always
        // pass through isAccessible.
        classType.getTypeMembers().stream().filter(TypeScriptTypeParser::isAccessible).forEach(m -> members.add(m));
      }
    }
    else if (resolvedElement instanceof TypeScriptModule && isStatic) {
      JSRecordType moduleType = buildTypeForModule((TypeScriptModule)resolvedElement);
      if (moduleType != null) {
        members.addAll(moduleType.getTypeMembers());
      }
    }
    else if (resolvedElement instanceof JSFunction) {
      // Each overload signature of a TypeScript function is added first, then the function itself,
      // all as plain call signatures without new.
      if (resolvedElement instanceof TypeScriptFunction) {
        for (JSFunctionItem item : TypeScriptPsiUtil.getAllOverloadSignatures((TypeScriptFunction)resolvedElement)) {
          members.add(createCallSignatureForFunction(item));
        }
      }
      members.add(createCallSignatureForFunction((JSFunction)resolvedElement));
    }
  }

  /**
   * Returns true for every member that is not a property signature, and for a property only when
   * its access type is PUBLIC.
   */
  private static boolean isAccessible(final @NotNull JSRecordType.TypeMember m) {
    //private or protected members can't be referenced in composite type
    return !(m instanceof JSRecordType.PropertySignature) ||
           ((JSRecordType.PropertySignature)m).getAccessType() == JSAttributeList.AccessType.PUBLIC;
  }

  private static @NotNull JSRecordTypeImpl.CallSignatureImpl createCallSignatureForFunction(final @NotNull JSFunctionItem resolvedElement) {
    // The call signature has no new flag. It uses the function's parameter variables with generics
    // applied, with null passed as the second argument, and the function's declared return type.
    JSRecordTypeImpl.CallSignatureImpl impl = new JSRecordTypeImpl.CallSignatureImpl(false, new JSFunctionTypeImpl(
      JSTypeSourceFactory.createTypeSource(resolvedElement, true),
      TypeScriptSignatureChooser.getTypeDecoratorsWithAppliedGenerics(resolvedElement.getParameterVariables(), null),
      resolvedElement.getReturnType()
    ));
    return impl;
  }

  public static @Nullable JSRecordType buildTypeForModule(final @NotNull TypeScriptModule element) {
    // Non-instantiated modules have no runtime value, so they produce null rather than an empty
    // record.
    if (!element.isInstantiated()) {
      return null;
    }
    JSSourceElement[] elements = JSResolveUtil.getSourceElements(element);
    final ArrayList<JSRecordType.TypeMember> typeMembers = new ArrayList<>();
    for (final JSSourceElement sourceElement : elements) {
      // A var statement passes this check whatever its own access, and its variables are then
      // filtered one by one. Other elements must themselves be public, and public elements that
      // are not functions or classes add nothing.
      if (sourceElement instanceof JSVarStatement ||
          sourceElement instanceof JSElementBase &&
          ((JSElementBase)sourceElement).getAccessType() == JSAttributeList.AccessType.PUBLIC) {
        if (sourceElement instanceof JSVarStatement) {
          for (JSVariable variable : ((JSVarStatement)sourceElement).getStubSafeVariables()) {
            if (variable.getAccessType() == JSAttributeList.AccessType.PUBLIC) {
              String name = variable.getName();
              if (name != null) {
                typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(name, variable.getJSType(), false, variable));
              }
            }
          }
        }
        else if (sourceElement instanceof JSFunction) {
          JSFunction function = (JSFunction)sourceElement;
          String name = function.getName();
          if (name != null) {
            typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(name, buildFunctionType(function), false, function));
          }
        }
        else if (sourceElement instanceof JSClass) {
          JSTypeSource source = JSTypeSourceFactory.createTypeSource(sourceElement, true);
          String name = sourceElement.getName();
          if (name != null) {
            // A class member is typed as the STATIC named type, so the property stands for the
            // class constructor rather than for an instance.
            JSType type = JSNamedTypeFactory.createType(name, source, JSContext.STATIC);
            typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(name, type, false, sourceElement));
          }
        }
      }
    }
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(element, true);
    return new JSRecordTypeImpl(source, typeMembers);
  }


  /**
   * Identifies a generic parameter for substitution by its name and owner. Two ids are equal when
   * the names match and either the owner elements are equal or both owners have the same non-null
   * qualified name, so one declaration reached through distinct PSI elements still matches.
   * hashCode uses only the name, which stays consistent with equals because equal ids always share
   * a name.
   */
  public static final class TypeParameterGenericId implements JSTypeSubstitutor.JSTypeGenericId {
    private final @NotNull PsiElement myOwner;
    private final @NotNull String myName;
    private final @Nullable String myOwnerQName;


    public TypeParameterGenericId(final @NotNull TypeScriptGenericOrMappedTypeParameter parameter, @Nullable String name) {
      // A null name is normalised through notNullize, so getName, equals and hashCode never see
      // null.
      this.myName = StringUtil.notNullize(name);
      // A parameter taken from a completion copy is mapped back to its original element when there
      // is one. The owner falls back to the parameter itself when it has none, so myOwner is never
      // null.
      TypeScriptGenericOrMappedTypeParameter originalCandidate =
        CompletionUtilCoreImpl.getOriginalElement(parameter);
      TypeScriptGenericOrMappedTypeParameter original = originalCandidate == null ? parameter : originalCandidate;
      JSElement owner = original.getOwner();
      this.myOwner = owner == null ? original : owner;
      this.myOwnerQName = myOwner instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)myOwner).getQualifiedName() : null;
    }

    @Override
    public int hashCode() {
      return myName.hashCode();
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public boolean equals(Object candidate) {
      if (!(candidate instanceof TypeParameterGenericId)) {
        return false;
      }
      final TypeParameterGenericId obj = (TypeParameterGenericId)candidate;
      if (!getName().equals(obj.getName())) {
        return false;
      }
      if (myOwner.equals(((TypeParameterGenericId)candidate).myOwner)) {
        return true;
      }
      return myOwnerQName != null && Objects.equals(myOwnerQName, ((TypeParameterGenericId)candidate).myOwnerQName);
    }

    @Override
    public String toString() {
      // Prints the owner's name, or its class's simple name when the owner is not a named element,
      // followed by the parameter name. For example, a parameter T of Box prints Box@<T>.
      PsiElement owner = myOwner;
      String name = owner instanceof PsiNamedElement ?
                    ((PsiNamedElement)owner).getName() :
                    owner.getClass().getSimpleName();
      return name + "@<" + getName() + ">";
    }
  }
}
