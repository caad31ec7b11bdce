/*
 * Models a TypeScript function type that carries its own generic type parameter declarations, on
 * top of the parameters, this type and return type held by the base function type. The
 * declarations are printed as a "<A, B>" prefix before the base signature text. They are visited
 * after the base children and exposed as a set of generic ids. When createType rebuilds the type,
 * each declaration is passed through the same child transform. If none survive, declarations are
 * recovered from unapplied generic parameters found in the new parameter types, minus those
 * declared by TypeScript functions enclosing the new source element.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptJSFunctionTypeImpl extends JSFunctionTypeImpl implements JSTypeWithGenericParameters {
  @NotNull private final List<TypeScriptGenericDeclarationTypeImpl> myGenericDeclarations;
  /**
   * Computed once in the constructor from the declarations; being a set, repeated ids collapse
   * into one entry.
   */
  private final Set<JSTypeSubstitutor.JSTypeGenericId> myGenericIds;

  public TypeScriptJSFunctionTypeImpl(@NotNull JSTypeSource source,
                                      @NotNull List<TypeScriptGenericDeclarationTypeImpl> genericDeclarations,
                                      @NotNull List<JSParameterTypeDecorator> parameters,
                                      @Nullable JSType thisType,
                                      @Nullable JSType returnType) {
    // The base constructor takes the return type before the this type, the reverse of this
    // constructor's order, and its last argument is passed as null.
    super(source, parameters, returnType, thisType, null);
    myGenericDeclarations = genericDeclarations;
    myGenericIds = ContainerUtil.map2Set(genericDeclarations, TypeScriptGenericDeclarationTypeImpl::getGenericId);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    super.acceptChildren(visitor);
    // Generic declarations are visited only after the base has visited its own children.
    myGenericDeclarations.forEach(el -> el.accept(visitor));
  }

  @Override
  public void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder, boolean defaultPresentation) {
    // With no declarations nothing is prefixed; declarations T and U give "<T, U>" followed by the
    // base signature text.
    if (!myGenericDeclarations.isEmpty()) {
      builder.append("<");
      boolean isFirst = true;
      for (TypeScriptGenericDeclarationTypeImpl declaration : myGenericDeclarations) {
        if (!isFirst) builder.append(", ");
        isFirst = false;
        declaration.buildTypeText(format, builder);
      }
      builder.append(">");
    }
    super.buildTypeTextImpl(format, builder, defaultPresentation);
  }

  @Nullable
  @Override
  protected JSType getParameterType(@NotNull JSParameterTypeDecorator decorator, @NotNull TypeTextFormat format) {
    // In CODE format the decorator's simple type is printed; other formats keep the base
    // behaviour.
    return format == TypeTextFormat.CODE ? decorator.getSimpleType(): super.getParameterType(decorator, format);
  }

  @NotNull
  @Override
  protected TypeScriptJSFunctionTypeImpl createType(@NotNull JSTypeSource newSource,
                                                    @NotNull Function<JSType, JSType> childTransform,
                                                    @NotNull List<JSParameterTypeDecorator> newParameters,
                                                    @Nullable JSType newType, @Nullable JSType returnType,
                                                    @Nullable JSType thisType,
                                                    boolean hasChanges) {
    // An unchanged transform returns this same instance, so identity is kept.
    if (!hasChanges) return this;
    // A fresh object literal return type has its freshness removed before it is stored in the
    // rebuilt type.
    if (returnType instanceof JSFreshObjectLiteralType) {
      returnType = ((JSFreshObjectLiteralType)returnType).removeFreshness();
    }

    // Declarations whose transformed result is null or no longer a generic declaration type are
    // dropped.
    List<TypeScriptGenericDeclarationTypeImpl> newGenerics = ContainerUtil.mapNotNull(myGenericDeclarations, generic -> {
      JSType transformed = generic.transformTypeHierarchy(childTransform);
      return ObjectUtils.tryCast(transformed, TypeScriptGenericDeclarationTypeImpl.class);
    });

    // Only when no declaration remains are generics inferred. For example, a parameter typed T
    // (not applying) yields a declaration T, unless an enclosing function also declares T.
    if (newGenerics.isEmpty()) {
      newGenerics = collectHigherOrderGenerics(newParameters);
      stripOuterFunctionGenerics(newGenerics, newSource.getSourceElement());
    }

    return new TypeScriptJSFunctionTypeImpl(newSource, newGenerics, newParameters, thisType, returnType);
  }

  /**
   * Removes every generic whose id matches a type parameter of any TypeScript function enclosing
   * source, walking outward context by context until none is found. The list must support iterator
   * removal.
   */
  private static void stripOuterFunctionGenerics(@NotNull List<TypeScriptGenericDeclarationTypeImpl> newGenerics,
                                                 @Nullable PsiElement source) {
    TypeScriptFunction fun = PsiTreeUtil.getContextOfType(source, TypeScriptFunction.class);
    while (fun != null) {
      for (TypeScriptTypeParameter parameter : fun.getTypeParameters()) {
        for (Iterator<TypeScriptGenericDeclarationTypeImpl> iterator = newGenerics.iterator(); iterator.hasNext(); ) {
          TypeScriptGenericDeclarationTypeImpl next = iterator.next();
          if (parameter.getGenericId().equals(next.getGenericId())) {
            iterator.remove();
          }
        }
      }
      fun = PsiTreeUtil.getContextOfType(fun, TypeScriptFunction.class);
    }
  }

  @NotNull
  private static List<TypeScriptGenericDeclarationTypeImpl> collectHigherOrderGenerics(@NotNull List<JSParameterTypeDecorator> newParameters) {
    // A linked list keeps discovery order and lets stripOuterFunctionGenerics remove entries
    // through its iterator.
    List<TypeScriptGenericDeclarationTypeImpl> generics = ContainerUtil.newLinkedList();
    Set<JSTypeSubstitutor.JSTypeGenericId> ids = ContainerUtil.newHashSet();
    JSRecursiveTypeVisitor visitor = new JSRecursiveTypeVisitor() {
      @Override
      public void visitJSGenericParameter(@NotNull JSType type) {
        // Only generic parameters that are not being applied are collected. The id set admits each
        // id once, using the first occurrence's source and null for the other two arguments.
        if (type instanceof JSGenericParameterImpl && !((JSGenericParameterImpl)type).isApplying()) {
          JSTypeSubstitutor.JSTypeGenericId genericId = ((JSGenericParameterImpl)type).getGenericId();
          if (ids.add(genericId)) {
            generics.add(new TypeScriptGenericDeclarationTypeImpl(genericId, null, null, type.getSource()));
          }
        }
      }
    };

    for (JSParameterTypeDecorator parameter : newParameters) {
      JSType type = parameter.getInferredType();
      // Parameters with no inferred type contribute no generics.
      if (type != null) {
        type.accept(visitor);
      }
    }

    return generics;
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The new copy shares this instance's declaration list rather than rebuilding it.
    return new TypeScriptJSFunctionTypeImpl(source, myGenericDeclarations, getParameters(), getThisType(), getReturnType());
  }

  @NotNull
  public List<TypeScriptGenericDeclarationTypeImpl> getGenericDeclarations() {
    return myGenericDeclarations;
  }

  @Override
  public boolean hasGenericArguments() {
    return !myGenericDeclarations.isEmpty();
  }

  @Override
  public Set<JSTypeSubstitutor.JSTypeGenericId> getGenericIds() {
    return myGenericIds;
  }
}
