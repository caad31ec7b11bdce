/*
 * Decides whether a value of one type can be assigned to a named type, and supplies small helpers
 * used during type evaluation. Two named types are compared by qualified name: first by direct
 * match, then by walking the right type's hierarchy and looking for any name the left type may go
 * by. Record right-hand types are checked by substituting the left type, giving a three-way result
 * in which NOT_SURE marks cases this code will not decide. Other helpers type an indexing
 * expression and give a named type an identity key based on its scope.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeHelper {
  public boolean areNamedTypesAssignable(@NotNull JSNamedType lOpType, @NotNull JSNamedType rOpType, @NotNull ProcessingContext processingContext) {
    final String lOpQualifiedName = JSTypeUtils.getQualifiedNameMatchingType(lOpType, true);
    final String rOpQualifiedName = JSTypeUtils.getQualifiedNameMatchingType(rOpType, true);
    // If either name is missing, the types match only when both are missing.
    if (lOpQualifiedName == null || rOpQualifiedName == null) return lOpQualifiedName == rOpQualifiedName;

    final PsiElement context = rOpType.getSource().getScope();
    // Set, WeakSet and Array count as Iterable before any scope is looked at, so this holds even
    // without a context.
    if ("Iterable".equals(lOpQualifiedName) && isBuiltInIterable(rOpQualifiedName)) return true;
    // Without a scope the hierarchy cannot be walked, so only exact name equality is possible.
    if (context == null) return lOpQualifiedName.equals(rOpQualifiedName);

    // The left type may go by more than one name, for example its qualified name and also its
    // short class name when declared in an external TypeScript module.
    final Collection<String> possibleLNames = getPossibleTypeNames(lOpType, lOpQualifiedName);

    if (possibleLNames.contains(rOpQualifiedName)) return true;

    final Ref<Boolean> result = Ref.create(false);

    JSHierarchyProcessor processor = new JSHierarchyProcessor() {
      // Each qualified name is compared at most once, however often it shows up in the hierarchy
      // walk.
      final Set<String> visited = new THashSet<String>();

      @Override
      public boolean processNamespace(String serializedType, VirtualFile file) {
        return processQName(JSTypeUtils.getTypeMatchingNamespace(serializedType));
      }

      @Override
      public boolean processClass(JSClass clazz) {
        String qName = clazz.getQualifiedName();
        if (qName == null) return true;
        // A match on the class's qualified name stops the walk before the short name is tried.
        if (!processQName(qName)) return false;
        String name = clazz.getName();

        // A class in an external module may be referred to by its short name, so that name is also
        // checked when it differs from the qualified one.
        if (name != null && !qName.equals(name)) {
          PsiElement moduleCandidate = clazz.getContext();
          if (ES6PsiUtil.isExternalModule(moduleCandidate)) {
            return processQName(name);
          }
        }

        return true;
      }
      private boolean processQName(@Nullable String qName) {
        if (qName == null) return true;
        if (visited.add(qName) && possibleLNames.contains(qName)) {
          result.set(true);
          // Returning false ends the hierarchy walk at the first match; result already holds true.
          return false;
        }

        return true;
      }

      @Override
      public boolean processObjectLiteral(JSObjectLiteralExpression objectLiteral) {
        return true;
      }
    };
    // The walk starts at the right-hand type, so a match means one of its ancestors goes by a name
    // of the left type.
    JSTypeEvaluateManager.iterateTypeHierarchy(rOpQualifiedName, processor, context, true, false, true);
    return result.get();
  }

  @NotNull
  private static Collection<String> getPossibleTypeNames(@NotNull JSNamedType type, @NotNull String qName) {
    String text = type.getTypeText();
    // When the type's text is already its qualified name, that single name is the only candidate.
    if (Objects.equals(text, qName)) return Collections.singletonList(qName);

    if (type.isTypeScript() && type instanceof JSResolvableType) {
      final JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
      final JSClass jsClass = info.getDeclarationOfType(JSClass.class);
      if (jsClass != null) {
        String className = jsClass.getName();
        if (className != null) {
          PsiElement module = jsClass.getContext();
          // Both names are returned only for a TypeScript type that resolves to a named class
          // whose context is an external module.
          if (ES6PsiUtil.isExternalModule(module)) return ContainerUtil.newTroveSet(qName, className);
        }
      }
    }

    return Collections.singleton(qName);
  }

  /**
   * Only these exact qualified names are treated as built-in iterables.
   */
  private static boolean isBuiltInIterable(String rOpQualifiedName) {
    return "Set".equals(rOpQualifiedName) || "WeakSet".equals(rOpQualifiedName) || "Array".equals(rOpQualifiedName);
  }

  public boolean isAssignableToNamedType(@NotNull JSTypeImpl lOpType, @NotNull JSType rOpType, @NotNull ProcessingContext processingContext) {
    // Any function type can be assigned to a left type that inherits from Function, whatever the
    // right type's own name.
    if ((rOpType instanceof JSPrimitiveFunctionType || rOpType instanceof JSFunctionTypeImpl) && lOpType.inheritsFunction()) return true;

    if (rOpType instanceof JSNamedType) {
      return areNamedTypesAssignable(lOpType, (JSNamedType)rOpType, processingContext);
    }
    else if (rOpType instanceof JSGenericTypeImpl) {
      return lOpType.isDirectlyAssignableType(((JSGenericTypeImpl)rOpType).getType(), processingContext);
    }
    else if (rOpType instanceof JSNullType) {
      // Null can be assigned to every named type.
      return true;
    }
    else if (rOpType instanceof JSArrayTypeImpl) {
      // An array is rewritten as its generic form and checked again, so it takes the
      // JSGenericTypeImpl branch.
      return isAssignableToNamedType(lOpType, ((JSArrayTypeImpl)rOpType).asGenericType(), processingContext);
    }
    else if (rOpType instanceof JSRecordType) {
      // A NOT_SURE result counts as not assignable here, because only a definite yes passes
      // isAssignable.
      return substituteLeftTypeAndCheckAssignable(lOpType, rOpType, processingContext).isAssignable();
    }

    return false;
  }

  protected JSTypeCastUtil.AssignableResult substituteLeftTypeAndCheckAssignable(
    @NotNull final JSTypeImpl lOpType,
    @NotNull JSType rOpType,
    @NotNull ProcessingContext processingContext) {

    // A widenable JavaScript type gives no definite answer.
    if (lOpType.isJavaScript() && lOpType.allowWidening()) return JSTypeCastUtil.AssignableResult.NOT_SURE;

    // JavaScript types are compared by their record shape, other types by their substituted form.
    final JSType lOpResolvedType = lOpType.isJavaScript() ? lOpType.asRecordType() : lOpType.substitute();

    // If the left type has no record form, no structural check is possible.
    if (lOpResolvedType == JSTypeCastUtil.NO_RECORD_TYPE) return JSTypeCastUtil.AssignableResult.NOT_SURE;

    // This is a reference comparison: the same object back means substitution changed nothing.
    boolean substituted = lOpResolvedType != lOpType;

    // only a substituted left type is checked against the right one
    if (substituted) {
      return JSTypeCastUtil.toStrictAssignable(lOpResolvedType.isDirectlyAssignableType(rOpType, processingContext));
    }

    return JSTypeCastUtil.AssignableResult.NOT_SURE;
  }

  @Nullable
  public JSType getTypeForIndexing(@Nullable JSExpression expression, @NotNull PsiElement context) {
    // A missing index expression is typed as undefined, with the context element as its source.
    if (expression == null) return new JSUndefinedType(JSTypeSourceFactory.createTypeSource(context, true));
    if (expression instanceof JSLiteralExpression) {
      // Only literals with a constant type give a result; other expressions, and literals without
      // one, give null.
      final JSType constant = JSTypeEvaluator.getTypeFromConstant(expression);
      if (constant != null) {
        return constant;
      }
    }
    return null;
  }

  @NotNull
  public Object getScopeId(@NotNull JSNamedType type) {
    PsiFile scope = type.getScope();
    // A valid scope file from the predefined core libraries is used as the key itself, so types
    // declared in that file share one key.
    if (scope != null && scope.isValid() && JSCorePredefinedLibrariesProvider.isLibraryElement(scope)) return scope;
    // Otherwise the key is the resolved type text, so types with equal text share a key whatever
    // their scope.
    return type.getResolvedTypeText();
  }

  /**
   * Not public, so instances come only from this class and its subclasses.
   */
  protected JSTypeHelper() {}
}
