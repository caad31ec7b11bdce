/*
 * Infers a JSType either for a declaration's initializer or for a function's result, using what
 * the code itself shows. When an initializer owner has an initializer, the result comes straight
 * from that expression. For a function, getFunctionType reads the body's return statements, and
 * its yields if the function is a generator, without entering nested functions. It gathers the
 * distinct types and the classes they resolve to. getReturnTypeInContext then wraps that result
 * for async or generator functions. When every returned type resolves to a class, calcCommonType
 * uses processNontrivialAncestors to look for one shared ancestor.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;
import gnu.trove.TObjectHashingStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeFromUsageDetector {
  private TypeFromUsageDetector() {}

  /**
   * Gives null when parent has no initializer and is not a JSFunction. An initializer owner
   * without an initializer still gets the function path if it is a function.
   */
  @Nullable
  public static JSType detectTypeFromUsage(@NotNull PsiElement parent) {
    if (parent instanceof JSInitializerOwner) {
      JSExpression expression = ((JSInitializerOwner)parent).getInitializer();
      if (expression != null) {
        if (DialectDetector.isActionScript(parent)) {
          return JSResolveUtil.getExpressionJSType(expression);
        }
        // Outside ActionScript the type is not resolved here. It stays a typeof reference to the
        // initializer, with its source built from parent.
        return new JSTypeofTypeImpl(expression, JSTypeSourceFactory.createTypeSource(parent, true));
      }
    }
    if (!(parent instanceof JSFunction)) return null;

    JSFunction function = (JSFunction)parent;
    JSType functionType = getFunctionType(function);
    return getReturnTypeInContext(functionType, function);
  }


  /**
   * Non-null input always gives non-null output. The async check runs first, so an async generator
   * gets an AsyncIterableIterator wrapper and a plain async function gets a Promise wrapper,
   * unless the type is already a Promise. For example, an async function whose returns give number
   * yields a Promise of number. A non-async generator is wrapped in IterableIterator unless its
   * type already passes isValidGeneratorReturn.
   */
  @Contract("!null, _ -> !null")
  @Nullable
  public static JSType getReturnTypeInContext(@Nullable JSType functionType, @NotNull JSFunction function) {
    if (functionType != null && ES6PsiUtil.isAsyncContext(function) && !JSTypeUtils.isPromiseType(functionType)) {
      return ES6PsiUtil.isGeneratorContext(function)
             ? JSTypeUtils.wrapWithAsyncIterableIterator(functionType)
             : JSTypeUtils.wrapInPromiseType(functionType);
    }

    if (functionType != null && ES6PsiUtil.isGeneratorContext(function) && !isValidGeneratorReturn(functionType)) {
      return JSTypeUtils.wrapWithIterableIterator(functionType);
    }

    return functionType;
  }

  /**
   * Strings, arrays, tuples, records and generic arrays have an iterable component but still count
   * as invalid. A generator returning string therefore still gets wrapped.
   */
  private static boolean isValidGeneratorReturn(@NotNull JSType functionType) {
    if (JSTypeUtils.getIterableComponentType(functionType) == null) {
      return false;
    }

    return !(functionType instanceof JSStringType)
           && !(functionType instanceof JSArrayType)
           && !(functionType instanceof JSTupleType)
           && !(functionType instanceof JSRecordType)
           && !(functionType instanceof JSGenericTypeImpl && JSArrayTypeImpl.isGenericArray((JSGenericTypeImpl)functionType));
  }

  @Nullable
  private static JSType getFunctionType(@NotNull JSFunction parent) {
    // An arrow function with an expression body takes that expression's type directly, and the
    // body walk is skipped.
    JSExpression arrowFunctionReturnExpression = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(parent);
    if (arrowFunctionReturnExpression != null) {
      return JSResolveUtil.getExpressionJSType(arrowFunctionReturnExpression);
    }

    JSBlockStatement body = parent.getBlock();
    // With no block body there is nothing to scan, so the function type is unknown.
    if (body == null) return null;

    // types are considered equal when their simple type text matches
    final Set<JSType> usedTypes = new THashSet<>(4, new TObjectHashingStrategy<JSType>() {
      @Override
      public int computeHashCode(JSType object) {
        return object.getTypeText(JSType.TypeTextFormat.SIMPLE).hashCode();
      }

      @Override
      public boolean equals(JSType o1, JSType o2) {
        return o1.getTypeText(JSType.TypeTextFormat.SIMPLE).equals(o2.getTypeText(JSType.TypeTextFormat.SIMPLE));
      }
    });
    // Together with the set above, these hold the walk's results. Because the set compares simple
    // type text, the first of several types that print alike is the one kept.
    final List<JSClass> classesList = new ArrayList<>();
    // These flags are either null or true and are never reset, so the checks below test for null
    // rather than false.
    final Ref<Boolean> hasUnresolvedTypes = new Ref<>();
    final Ref<Boolean> hasValuelessReturns = new Ref<>();

    final boolean isGenerator = parent.isGenerator();
    body.acceptChildren(new JSRecursiveElementVisitor() {
      @Override
      public void visitJSReturnStatement(@NotNull JSReturnStatement node) {
        // Visiting children first also counts yields nested inside the returned expression.
        super.visitJSReturnStatement(node);
        tryAddTypeFromExpression(node.getExpression());
      }

      private void tryAddTypeFromExpression(@Nullable JSExpression expression) {
        if (expression != null) {
          JSType jsType = JSResolveUtil.getExpressionJSType(expression);
          if (jsType instanceof JSLiteralType) {
            jsType = JSTypeUtils.widenLiteralTypes(jsType);
          }
          // Null types, and types already seen by simple text, are dropped here without being
          // resolved or flagged.
          if (jsType == null || !usedTypes.add(jsType)) return;
          // The type text is looked up as a class. A class goes into the list, and anything else
          // marks the result as unresolved.
          PsiElement psiElement = JSResolveUtil.findType(jsType.getTypeText(), parent, true);
          if (psiElement instanceof JSClass) {
            classesList.add((JSClass)psiElement);
          }
          else {
            hasUnresolvedTypes.set(true);
          }
        }
        else {
          // A bare return; records that some path returns no value.
          hasValuelessReturns.set(true);
        }
      }

      @Override
      public void visitJSYieldExpression(JSYieldExpression statement) {
        super.visitJSYieldExpression(statement);
        // Yields are only counted when the enclosing function is a generator.
        if (!isGenerator) return;

        tryAddTypeFromExpression(statement.getExpression());
      }

      // These empty overrides stop the walk at nested functions, so their returns and yields are
      // not counted for parent.
      @Override
      public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) { }

      @Override
      public void visitJSFunctionDeclaration(@NotNull JSFunction node) { }
    });

    // This is reached with no returns, only bare returns, or only null types. A generator gets "*"
    // and anything else gets "void".
    if (classesList.isEmpty() && hasUnresolvedTypes.get() == null) {
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(parent, false);
      String typeName = parent.isGenerator() ? "*" : "void";
      return JSNamedTypeFactory.createType(typeName, source, JSTypeContext.INSTANCE);
    }

    // Every return has a value and every distinct type resolved to a class, so a common class is
    // searched for.
    if (!classesList.isEmpty() && hasUnresolvedTypes.get() == null && hasValuelessReturns.get() == null) {
      return calcCommonType(classesList);
    }

    // If any type failed to resolve, one distinct type is returned as it is and several become a
    // composite of all of them. Other mixes, such as classes plus a bare return, fall through to
    // the any type.
    if (hasUnresolvedTypes.get() != null && usedTypes.size() > 0) {
      if (usedTypes.size() == 1) {
        return usedTypes.iterator().next();
      }
      else {
        JSTypeSource source = JSTypeSourceFactory.createTypeSource(parent, false);
        return new JSCompositeTypeImpl(source, ContainerUtil.newArrayList(usedTypes));
      }
    }

    return JSAnyType.get(parent, false);
  }

  @NotNull
  private static JSType calcCommonType(@NotNull List<JSClass> aClasses) {
    if (aClasses.size() == 0)
      return JSAnyType.get(null, false);
    Ref<JSClass> classRef = new Ref<>(aClasses.get(0));
    Set<String> descendantClasses = new THashSet<>();

    processNontrivialAncestors(aClasses.get(0), jsClass -> {
      descendantClasses.add(jsClass.getQualifiedName());
      return true;
    }, new THashSet<>());

    for (JSClass clazz : aClasses.subList(1, aClasses.size())) {
      // This compares against the current candidate, not against the first class.
      if (classRef.get().equals(clazz)) continue;

      Set<JSClass> visitedClasses = new THashSet<>();
      boolean res = processNontrivialAncestors(clazz, jsClass -> {
        String qName = jsClass.getQualifiedName();
        if (descendantClasses.contains(qName)) {
          classRef.set(jsClass);
          return false;
        }
        return true;
      }, visitedClasses);
      // A walk that completes without a match means no shared ancestor exists, so the search stops
      // with no candidate.
      if (res) {
        classRef.set(null);
        break;
      }
    }

    JSClass aClass = classRef.get();
    String qualifiedName = aClass != null ? aClass.getQualifiedName() : null;
    // A missing candidate or qualified name gives the any type anchored at the first class.
    JSType type = qualifiedName == null
                  ? JSAnyType.get(aClasses.get(0), false)
                  : JSNamedType.createType(qualifiedName, JSTypeSourceFactory.createTypeSource(aClasses.get(0), true), JSTypeContext.INSTANCE);

    return type;
  }

  /**
   * Calls processor on the class and then on each super and implemented interface before recursing
   * into it. It returns false as soon as processor does, and true once the walk finishes.
   */
  private static boolean processNontrivialAncestors(JSClass aClass, Processor<JSClass> processor, Set<JSClass> visited) {
    // The visited check stops cycles and repeated work; a class already seen gives nothing new, so
    // the walk goes on.
    if (!visited.add(aClass)) return true;
    if (!processor.process(aClass)) return false;
    for (JSClass superClazz : aClass.getSupers()) {
      // Meeting a supertype named Object ends this loop, so Object and any entries listed after it
      // are skipped.
      if ("Object".equals(superClazz.getQualifiedName())) break;
      if (!processor.process(superClazz)) return false;
      if (!processNontrivialAncestors(superClazz, processor, visited)) return false;
    }
    for (JSClass superClazz : aClass.getImplementedInterfaces()) {
      if ("Object".equals(superClazz.getQualifiedName())) break;
      if (!processor.process(superClazz)) return false;
      if (!processNontrivialAncestors(superClazz, processor, visited)) return false;
    }
    return true;
  }
}
