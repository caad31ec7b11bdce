/*
 * Models a generic type application: one main type plus an ordered list of type arguments, such as
 * a class with its arguments filled in. The constructor normalises the arguments once: named
 * substitutor arguments are placed by matching the main type's declared type parameters, and null
 * arguments become the any type. After that the object is immutable and supports serialization,
 * visitor traversal and type-text rendering, which differs between TypeScript and
 * JavaScript/ActionScript. Assignability and equivalence compare main types first, then arguments
 * pairwise. TypeScript checks fall back to class-hierarchy evaluation or to the expanded form that
 * substitute() returns.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeResolvedHashCodeUtil;
import com.intellij.lang.javascript.psi.JSCommonTypeNames;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.ImmutableList;

import gnu.trove.TIntObjectHashMap;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSGenericTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure {
  private static final Logger LOGGER = Logger.getInstance(JSGenericTypeImpl.class);

  @NotNull private final JSType myType;
  /**
   * Holds an unmodifiable copy made in the constructor, so later changes to the caller's list do
   * not reach this type.
   */
  @NotNull private final List<JSType> myArguments;

  public JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull JSType type, @NotNull JSType argument) {
    this(source, type, ContainerUtil.immutableList(argument));
  }

  /**
   * Reads the main type and then the argument list, the same order serialize writes them in, so
   * the two must be changed together.
   */
  JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    this(source, JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream), JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream));
  }

  public JSGenericTypeImpl(@NotNull JSTypeSource source, @NotNull JSType type, @NotNull List<JSType> arguments) {
    super(source);
    myType = type;
    List<JSType> finalGenerics = computeActualArguments(type, arguments);
    // The copy is taken even when fixArguments returned the caller's own list unchanged.
    myArguments = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(finalGenerics));
  }

  @NotNull
  private static List<JSType> computeActualArguments(@NotNull JSType type, @NotNull List<JSType> arguments) {
    return fixArguments(arguments, type);
  }

  @NotNull
  private static List<JSType> fixArguments(@NotNull List<JSType> arguments, @NotNull JSType type) {
    // Fast path: with no named substitutor and no null argument, the list is returned untouched.
    if (arguments.stream().noneMatch(arg -> arg instanceof JSNamedTypeSubstitutorType || arg == null)) {
      return arguments;
    }
    List<JSType> newArgs = ContainerUtil.newArrayListWithCapacity(arguments.size());
    PsiElement sourceElement = type.getSource().getSourceElement();
    // Stays null unless the main type's source element declares type parameters; in that case
    // every named argument is dropped.
    List<String> typeParameterNames = null;
    if (sourceElement instanceof TypeScriptTypeParameterListOwner) {
      typeParameterNames =
        ContainerUtil.map(((TypeScriptTypeParameterListOwner)sourceElement).getTypeParameters(), typeParameter -> typeParameter.getName());
    }
    TIntObjectHashMap<JSType> toInsert = new TIntObjectHashMap<>();
    // Plain arguments keep their relative order in newArgs; named arguments are only recorded by
    // the index of their parameter name, and names not found (index -1) are ignored.
    for (JSType arg : arguments) {
      if (arg instanceof JSNamedTypeSubstitutorType) {
        if (typeParameterNames != null) {
          int index = typeParameterNames.indexOf(((JSNamedTypeSubstitutorType)arg).getGenericName());
          if (index != -1) {
            toInsert.put(index, ((JSNamedTypeSubstitutorType)arg).getRealType());
          }
        }
      }
      else {
        if (arg == null) {
          // A null argument is reported but not fatal; it is replaced by any from the main type's
          // source so the list never contains null.
          LOGGER.error("Generic argument must be not null");
          arg = JSAnyType.get(type.getSource());
        }
        newArgs.add(arg);
      }
    }
    // Sorting makes named arguments get appended in parameter order. Each one is added only if its
    // index is not already covered by newArgs, which grows as entries are appended. Example with
    // parameters <A, B>: [X, B=Y] gives newArgs [X] and {1:Y}; since 1 >= 1 the result is [X, Y].
    // [X, A=Y] gives {0:Y}; 0 < 1, so Y is dropped and the result is [X].
    int[] keys = toInsert.keys();
    Arrays.sort(keys);

    for (int key : keys) {
      if (key >= newArgs.size()) {
        newArgs.add(toInsert.get(key));
      }
    }
    return newArgs;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // The base data is written first, then the main type, then the arguments, matching what the
    // stream constructor reads.
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
    JSTypeSerializer.TYPES_SERIALIZER.write(myArguments, outputStream);
  }

  @Override
  public void accept(JSRecursiveTypeVisitor visitor) {
    visitor.visitJSGenericType(this);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    // Children are visited with the main type first, then each argument in list order.
    myType.accept(visitor);
    for (JSType argument : getArguments()) {
      argument.accept(visitor);
    }
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (!isTypeScript()) {
      // JavaScript/ActionScript form: the main type is parenthesised when the helper says it needs
      // wrapping. ActionScript also puts a dot before the argument list, giving text such as
      // Vector.<int>.
      boolean wrapInBraces = JSTypeUtils.isNeedWrapTypeForSerialization(myType);
      if (wrapInBraces) {
        builder.append("(");
      }
      myType.buildTypeText(format, builder);
      if (wrapInBraces) {
        builder.append(")");
      }
      if (getSource().getLanguage() == JSTypeSource.SourceLanguage.AS) {
        builder.append(".");
      }
      appendArgumentTypeText(format, builder);
      return;
    }

    // In TypeScript, when the main type is a function type, the argument list is written before
    // the function's own text; otherwise it follows the main type, as in Map<K, V>.
    boolean isNestedFunctionType = myType instanceof JSFunctionTypeImpl;
    if (isNestedFunctionType) {
      appendArgumentTypeText(format, builder);
      myType.buildTypeText(format, builder);
    }
    else {
      myType.buildTypeText(format, builder);
      appendArgumentTypeText(format, builder);
    }
  }

  @Override
  protected int resolvedHashCodeImpl() {
    // Combines the class, the main type's resolved hash and the arguments' hash, so two generics
    // differing only in their arguments hash differently.
    int arguments = JSTypeResolvedHashCodeUtil.getResolvedHashCode(getArguments());
    return Objects.hash(getClass(), getType().resolvedHashCode(), arguments);
  }

  private void appendArgumentTypeText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Arguments are separated by ", ", so [string, number] renders as <string, number>. An empty
    // list still renders as <>.
    builder.append("<");
    String prefix = "";
    for (JSType argument : myArguments) {
      builder.append(prefix);
      argument.buildTypeText(format, builder);
      prefix = ", ";
    }
    builder.append(">");
  }

  @Override
  @Nullable
  public JSClass resolveClass() {
    // The arguments play no part; the class comes from the main type only.
    return myType.resolveClass();
  }

  private static boolean isResolvedTypeScript(@NotNull JSType type) {
    // Ecma types are never treated as TypeScript here. Nested generics are unwrapped recursively
    // down to their innermost main type.
    if (type.isEcma()) {
      return false;
    }
    if (type instanceof JSGenericTypeImpl) {
      JSType nested = ((JSGenericTypeImpl)type).getType();
      return isResolvedTypeScript(nested);
    }
    if (type instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
      Collection<? extends PsiElement> declarations = info.getDeclarations();
      // Requires at least one declaration, and every declaration must come from TypeScript; an
      // unresolved type counts as not TypeScript.
      return !declarations.isEmpty() && declarations.stream().allMatch(el -> DialectDetector.isTypeScript(el));
    }
    return false;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Without arguments the generic behaves exactly like its main type.
    if (myArguments.size() == 0) {
      return myType.isDirectlyAssignableType(elementType, processingContext);
    }

    if (isTypeScript() || isResolvedTypeScript(elementType)) {
      return isDirectAssignableTypeInTypeScript(elementType, processingContext);
    }
    
    // JavaScript/ActionScript generic-to-generic rule: the main types must be assignable, each
    // argument pair compatible, and the counts equal. For example Foo<A> against Foo<A, B> fails
    // because the iterator still has B left.
    if (elementType instanceof JSGenericTypeImpl) {
      if (!myType.isDirectlyAssignableType(((JSGenericTypeImpl)elementType).myType, processingContext)) return false;

      List<JSType> elementTypeArgs = ((JSGenericTypeImpl)elementType).getArguments();
      final ListIterator<JSType> iterator = elementTypeArgs.listIterator();
      boolean allArgumentsEquivalent = true;
      for (JSType argument : getArguments()) {
        allArgumentsEquivalent &= iterator.hasNext() && jsOrASGenericsCompatible(argument, iterator.next(), processingContext);
      }
      return allArgumentsEquivalent && !iterator.hasNext();
    }

    // An ActionScript Vector.<T> accepts only another generic (handled above), null or any.
    if (isGenericActionScriptVectorType(this) && !(elementType instanceof JSNullType) && !(elementType instanceof JSAnyType)) {
      return false;
    }

    if (elementType instanceof JSArrayTypeImpl) {
      // An array type is rewritten in its generic form and the whole check is run again.
      return isDirectlyAssignableType(((JSArrayTypeImpl)elementType).asGenericType(), processingContext);
    }

    return myType.isDirectlyAssignableType(elementType, processingContext);
  }

  private boolean isDirectAssignableTypeInTypeScript(@NotNull JSType elementType, @Nullable ProcessingContext processingContext) {
    // Created here because the recursive helpers below need a non-null context.
    if (processingContext == null) {
      processingContext = new ProcessingContext();
    }
    if (elementType instanceof JSTupleType) {
      // A tuple is converted to an array type and rechecked; that array then takes the array
      // branch below.
      return isDirectlyAssignableType(((JSTupleType)elementType).toArrayType(true), processingContext);
    }
    if (elementType instanceof JSArrayType) {
      // The generic form of the array continues through the generic checks below, not returning
      // early.
      elementType = ((JSArrayType)elementType).asGenericType();
    } else if (elementType instanceof JSCompositeTypeImpl) {
      JSCompositeTypeImpl composite = (JSCompositeTypeImpl)elementType;
      boolean isAssignable = true;
      // A composite is assignable only if every member type is; a composite with no members counts
      // as assignable.
      for (JSType type : composite.getTypes()) {
        if (!isDirectlyAssignableType(type, processingContext)) {
          isAssignable = false;
          break;
        }
      }
      return isAssignable;
    } else if (elementType instanceof JSRecordType) {
      // For a record type, the comparison is made against the expanded form, but only if
      // substitution actually produced a different type.
      JSType resolved = substitute();
      if (this != resolved) {
        return resolved.isDirectlyAssignableType(elementType, processingContext);
      }
    }
    if (elementType instanceof JSGenericTypeImpl || elementType instanceof JSNamedType) {
      JSTypeCastUtil.AssignableResult type = isDirectlyAssignableInClassHierarchy(elementType, processingContext);
      // Only a strict answer from the hierarchy check is final; NOT_SURE falls through to the
      // substitution-based check.
      if (type.isStrict()) {
        return type.isAssignable();
      }
    }

    final JSType resolved = substitute();
    if (resolved != this) {
      // The resolved ids of the two main types, with the GENERICS_SUBSTITUTION marker, are handed
      // to JSRecursiveTypeUtil. The comparison of the expanded form against elementType therefore
      // runs under its recursion handling.
      JSResolvedTypeId rTypeNestedId = (elementType instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl)elementType).getType() : elementType).getResolvedTypeId();
      JSResolvedTypeId lTypeNestedId = getType().getResolvedTypeId();

      return JSRecursiveTypeUtil.computeWithRecursiveTypes(
        lTypeNestedId,
        rTypeNestedId,
        JSRecursiveTypeUtil.GENERICS_SUBSTITUTION,
        elementType,
        processingContext,
        resolved::isDirectlyAssignableType
      );
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  @NotNull
  protected JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A strict base result wins; otherwise the main type's assignability is made strict, so the
    // arguments are not considered at this level.
    JSTypeCastUtil.AssignableResult result = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (result.isStrict()) {
      return result;
    }
    return JSTypeCastUtil.toStrictAssignable(myType.isDirectlyAssignableType(elementType, processingContext));
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull final JSType type,
                                             @Nullable ProcessingContext processingContext,
                                             boolean allowResolve) {
    // The cast assumes the caller has already checked that type is also a JSGenericTypeImpl.
    if (!myType.isEquivalentTo(((JSGenericTypeImpl)type).myType, processingContext, allowResolve)) {
      return false;
    }

    // Equivalence needs pairwise equivalent arguments and equal counts, since a count mismatch
    // gives NOT_SURE rather than ASSIGNABLE.
    return areGenericArgumentsAssignable(this, (JSGenericTypeImpl)type, processingContext, true, allowResolve) == JSTypeCastUtil.AssignableResult.ASSIGNABLE;
  }

  private boolean jsOrASGenericsCompatible(@NotNull JSType type1, @NotNull JSType type2, @Nullable ProcessingContext processingContext) {
    // Equivalence is tried first. For Ecma types it is the only accepted relation.
    if (type1.isEquivalentTo(type2, processingContext)) return true;

    if (isEcma()) return false;

    // Array arguments are checked in one direction only (Array<Base> accepts Array<Derived>);
    // other generics accept either direction.
    if ("Array".equals(JSTypeUtils.getQualifiedNameMatchingType(myType, false))) {
      return type1.isDirectlyAssignableType(type2, processingContext);
    }

    return type1.isDirectlyAssignableType(type2, processingContext) || type2.isDirectlyAssignableType(type1, processingContext);
  }

  private boolean areExplicitAssignable(@NotNull JSType lMainType, @NotNull JSType rMainType) {
    // Applies only when either side is JavaScript and both main types are resolvable. Example:
    // PromiseLike on the left accepts Promise, and ArrayLike accepts any name in
    // ARRAY_LIKE_CLASSES.
    if ((isJavaScript() || rMainType.isJavaScript()) &&
        lMainType instanceof JSResolvableType &&
        rMainType instanceof JSResolvableType) {

      String lText = ((JSResolvableType)lMainType).getResolvedTypeText();
      String rText = ((JSResolvableType)rMainType).getResolvedTypeText();
      return
        ("PromiseLike".equals(lText) && "Promise".equals(rText) ||
         "ArrayLike".equals(lText) && JSCommonTypeNames.ARRAY_LIKE_CLASSES.contains(rText));
    }
    return false;
  }

  private JSTypeCastUtil.AssignableResult isDirectlyAssignableInClassHierarchy(@NotNull JSType rElementType,
                                                                               @NotNull ProcessingContext processingContext) {
    JSType rMainType;
    boolean isGenericType;
    // A named type is compared as a main type with no arguments; any other kind of type cannot be
    // judged here.
    if (rElementType instanceof JSNamedType) {
      rMainType = rElementType;
      isGenericType = false;
    }
    else if (rElementType instanceof JSGenericTypeImpl) {
      rMainType = ((JSGenericTypeImpl) rElementType).myType;
      isGenericType = true;
    }
    else {
      return JSTypeCastUtil.AssignableResult.NOT_SURE;
    }

    // Only a generic right-hand side can share the main type, either through equivalence or the
    // explicit PromiseLike/ArrayLike pairs.
    boolean isSameMainType = isGenericType && (myType.isEquivalentTo(rMainType, processingContext) || areExplicitAssignable(myType, rMainType));
    if (isSameMainType) {
      JSTypeCastUtil.AssignableResult assignableResult = areGenericArgumentsAssignable(this, (JSGenericTypeImpl)rElementType, processingContext, false, true);
      // Same main type is reported assignable unless the argument check gives a strict failure.
      if (assignableResult.isAssignable() || !assignableResult.isStrict()) {
        return JSTypeCastUtil.AssignableResult.ASSIGNABLE;
      }
      
      if (myType instanceof JSPrimitiveArrayType && rMainType instanceof JSPrimitiveArrayType) {
        // if any generic part is primitive then gen types must be equal
        return JSTypeCastUtil.AssignableResult.NOT_ASSIGNABLE;
      }
    }
    else {
      // Different main types: the code looks for a class on the right that inherits a class on the
      // left, and the first such pair decides the result.
      if (rMainType instanceof JSNamedType && myType instanceof JSNamedType) {
        final Collection<? extends PsiElement> lOpElements = TypeScriptTypeParser.resolveElementsByType(myType);
        final Collection<? extends PsiElement> rOpElements = TypeScriptTypeParser.resolveElementsByType(rMainType);

        for (PsiElement lOpElement : lOpElements) {
          for (PsiElement rOpElement : rOpElements) {
            if (lOpElement instanceof JSClass && rOpElement instanceof JSClass) {
              JSClass lParent = (JSClass)lOpElement;
              JSClass rChild = (JSClass)rOpElement;

              if (JSInheritanceUtil.isParentClass(rChild, lParent, false)) {
                TypeScriptTypeParameterList lParameters = lParent instanceof TypeScriptTypeParameterListOwner ?
                                                          ((TypeScriptTypeParameterListOwner)lParent).getTypeParameterList() :
                                                          null;
                JSTypeCastUtil.AssignableResult result = JSTypeCastUtil.AssignableResult.NOT_SURE;
                if (lParameters != null) {
                  JSTypeSource source = rMainType.getSource();
                  List<JSType> rawGenerics = ContainerUtil.newArrayList();
                  for (TypeScriptTypeParameter parameter : lParameters.getTypeParameters()) {
                    String name = parameter.getName();
                    // Builds the left parent's type parameters as generic placeholders on the
                    // right's main type. processClassWithGenericArguments then maps the child's
                    // actual arguments through the inheritance chain into the parent's parameter
                    // positions. Parameters without a name are skipped.
                    TypeScriptGenericParameterImpl toCheck = new TypeScriptGenericParameterImpl(parameter.getGenericId(), source, null);
                    if (name != null) {
                      rawGenerics.add(toCheck);
                    }
                  }
                  JSGenericTypeImpl guessedType = new JSGenericTypeImpl(rMainType.getSource(), rMainType, rawGenerics);
                  List<JSType> typeArgumentsList = isGenericType ? ((JSGenericTypeImpl)rElementType).getArguments() :
                                                   ContainerUtil.emptyList();
                  JSType type = TypeScriptGenericTypesEvaluator.processClassWithGenericArguments(
                    rChild,
                    typeArgumentsList,
                    lParent,
                    guessedType
                  );
                  if (type instanceof JSGenericTypeImpl) {
                    result = areGenericArgumentsAssignable(this, (JSGenericTypeImpl)type, processingContext, false, true);
                  }
                }
                // Returned even when the result is NOT_SURE, so any later class pairs are not
                // examined.
                return result;
              }
            }
          }
        }
      }
    }
    return JSTypeCastUtil.AssignableResult.NOT_SURE;
  }

  private static JSTypeCastUtil.AssignableResult areGenericArgumentsAssignable(@NotNull JSGenericTypeImpl lType,
                                                                               @NotNull JSGenericTypeImpl rType,
                                                                               @Nullable ProcessingContext processingContext,
                                                                               boolean checkEquivalent,
                                                                               boolean allowResolve) {
    // Arguments are walked in step. The first failing pair gives NOT_ASSIGNABLE, and a length
    // mismatch gives NOT_SURE. Example: l [A, B] against r [A] gives NOT_SURE; l [A] against r [B,
    // C], where A rejects B, gives NOT_ASSIGNABLE before the lengths are compared.
    final Iterator<JSType> iterator = rType.getArguments().iterator();
    for (JSType lArgument : lType.getArguments()) {
      if (!iterator.hasNext()) {
        return JSTypeCastUtil.AssignableResult.NOT_SURE;
      }

      JSType rArgument = iterator.next();
      if (checkEquivalent) {
        if (!lArgument.isEquivalentTo(rArgument, processingContext, allowResolve)) {
          return JSTypeCastUtil.AssignableResult.NOT_ASSIGNABLE;
        }
      } else {
        if (!lArgument.isDirectlyAssignableType(rArgument, processingContext)) {
          return JSTypeCastUtil.AssignableResult.NOT_ASSIGNABLE;
        }
      }
    }
    return iterator.hasNext() ? JSTypeCastUtil.AssignableResult.NOT_SURE : JSTypeCastUtil.AssignableResult.ASSIGNABLE;
  }

  public static boolean isGenericActionScriptVectorType(@Nullable JSType type) {
    if (type == null) return false;
    // True only for an Ecma-sourced generic whose main type resolves to the text Vector and which
    // has exactly one argument.
    if (type instanceof JSGenericTypeImpl && type.getSource().isEcma()) {
      JSGenericTypeImpl genericType = (JSGenericTypeImpl)type;
      String typeText = genericType.myType.getResolvedTypeText();
      return "Vector".equals(typeText) && genericType.getArguments().size() == 1;
    }
    return false;
  }

  @NotNull
  public JSType getType() {
    return myType;
  }

  @NotNull
  public List<JSType> getArguments() {
    return myArguments;
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull Function<JSType,JSType> childTransform) {
    JSType oldType = getType();
    final JSType newType = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);

    List<JSType> oldArgs = getArguments();
    // The main type and each argument are transformed separately; if nothing changed by identity,
    // this same instance is returned.
    List<JSType> newArgs = ContainerUtil.map(oldArgs, argument -> JSTypeUtils.transformTypeHierarchySafe(argument, childTransform));

    if (newType == oldType && ContainerUtil.equalsIdentity(oldArgs, newArgs)) {
      return this;
    }
    // If the transform turns the main type into a generic itself, that generic's own arguments are
    // used and the transformed arguments here are discarded.
    if (newType instanceof JSGenericTypeImpl) {
      JSGenericTypeImpl newGenericType = (JSGenericTypeImpl)newType;
      return new JSGenericTypeImpl(getSource(), newGenericType.getType(), newGenericType.getArguments());
    }
    return new JSGenericTypeImpl(getSource(), newType, newArgs);
  }
  
  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The main type and arguments are reused as they are; only the source changes.
    return new JSGenericTypeImpl(source, getType(), getArguments());
  }

  @Override
  @NotNull
  public JSType substitute() {
    JSType type = getType();
    // With no arguments, substitution yields the bare main type rather than a generic wrapper.
    if (myArguments.size() == 0) {
      return type;
    }
    if (type instanceof TypeScriptGenericThisTypeImpl) {
      // The generic this type is substituted first, then the rebuilt generic is substituted again
      // so that the expansion below sees the concrete main type.
      return new JSGenericTypeImpl(getSource(), type.substitute(), getArguments()).substitute();
    }
    // Every other case is expanded (or turned into a record type) through the shared cache in
    // JSTypeImpl.
    return JSTypeImpl.expandTypeOrBuildRecordTypeWithCache(this);
  }
}
