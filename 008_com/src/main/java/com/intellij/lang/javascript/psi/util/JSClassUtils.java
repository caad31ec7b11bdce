package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.JSImplicitPrototypeElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers about classes: walking a class's hierarchy, its members, its constructor.
 */
public final class JSClassUtils {
  private JSClassUtils() {
  }

  /**
   * Takes the classes of a hierarchy, with the substitution of the generic parameters seen from the start class.
   */
  @FunctionalInterface
  public interface JSClassHierarchyProcessor {
    /**
     * @param fromImplements    whether the class was reached through an "implements" clause
     * @param fromStaticContext whether the class's static side is what is inherited
     * @param depth             the distance from the start class (0 for the start class)
     * @return false to stop the walk
     */
    boolean process(@NotNull JSClass<?> aClass, @NotNull JSTypeSubstitutor typeSubstitutor, boolean fromImplements,
                    boolean fromStaticContext, int depth);
  }

  /**
   * Walks the class and its supertypes, nearest first, each once; the interfaces it implements too when
   * includeImplementedInterfaces.
   *
   * @return false when the processor stopped the walk
   */
  /** The same walk for a processor that ignores the static side (it sees instance-side classes only). */
  public static boolean processClassesInHierarchy(@NotNull JSClass<?> startClass, boolean includeImplementedInterfaces,
                                                  @NotNull com.intellij.lang.javascript.ecmascript6.TypeScriptUtil.JSClassHierarchyProcessor processor) {
    // The cast selects the overload that takes JSClassHierarchyProcessor, so this call does not
    // come back to itself.
    return processClassesInHierarchy(startClass, includeImplementedInterfaces, (JSClassHierarchyProcessor)processor);
  }

  public static boolean processClassesInHierarchy(@NotNull JSClass<?> startClass, boolean includeImplementedInterfaces,
                                                  @NotNull JSClassHierarchyProcessor processor) {
    // The filter admits every supertype, and the empty substitutor leaves the start class's own
    // parameters unsubstituted.
    return processClassesInHierarchy(startClass, includeImplementedInterfaces, processor, com.intellij.openapi.util.Conditions.alwaysTrue(),
                                     JSTypeSubstitutor.EMPTY);
  }

  /** The walk for a processor that ignores the static side, with a filter and the start class's substitution. */
  public static boolean processClassesInHierarchy(@NotNull JSClass<?> startClass, boolean includeImplementedInterfaces,
                                                  @NotNull com.intellij.lang.javascript.ecmascript6.TypeScriptUtil.JSClassHierarchyProcessor processor,
                                                  @NotNull com.intellij.openapi.util.Condition<Object> classFilter,
                                                  @NotNull JSTypeSubstitutor startSubstitutor) {
    return processClassesInHierarchy(startClass, includeImplementedInterfaces, (JSClassHierarchyProcessor)processor, classFilter, startSubstitutor);
  }

  /**
   * Walks the class and its supertypes, nearest first, each once, with the substitution of each supertype's generic
   * parameters as the start class sees them ("class A extends B<string>" gives B's T = string); a supertype the
   * filter rejects is not entered.
   *
   * @param startSubstitutor the substitution of the start class's own parameters
   * @return false when the processor stopped the walk
   */
  public static boolean processClassesInHierarchy(@NotNull JSClass<?> startClass, boolean includeImplementedInterfaces,
                                                  @NotNull JSClassHierarchyProcessor processor,
                                                  @NotNull com.intellij.openapi.util.Condition<Object> classFilter,
                                                  @NotNull JSTypeSubstitutor startSubstitutor) {
    // A class reached by two paths, such as the same interface through two supertypes or a cycle,
    // is processed once. The first arrival's substitutor and depth are the ones kept.
    Set<JSClass<?>> visited = new HashSet<>();
    // FIFO queue, so the walk is breadth-first and nearer supertypes come before farther ones.
    // Each entry is {class, substitutor, fromImplements, depth}.
    Deque<Object[]> queue = new ArrayDeque<>();
    queue.add(new Object[]{startClass, startSubstitutor, false, 0});
    while (!queue.isEmpty()) {
      Object[] entry = queue.poll();
      JSClass<?> aClass = (JSClass<?>)entry[0];
      JSTypeSubstitutor substitutor = (JSTypeSubstitutor)entry[1];
      boolean fromImplements = (Boolean)entry[2];
      int depth = (Integer)entry[3];
      // A class is marked visited before the filter runs, so a class the filter rejects is not
      // tried again along another path.
      if (!visited.add(aClass)) continue;
      // The start class, at depth 0, is never filtered.
      if (depth > 0 && !classFilter.value(aClass)) continue;
      // This walk never reports a static side: fromStaticContext is always false.
      if (!processor.process(aClass, substitutor, fromImplements, false, depth)) return false;
      // fromImplements is passed on, so a class's extends list inherits the flag from the way the
      // class itself was reached.
      addSupers(queue, aClass.getExtendsList(), aClass.getSuperClasses(), substitutor, fromImplements, depth);
      if (includeImplementedInterfaces) {
        // Everything reached through an implements list is flagged as fromImplements.
        addSupers(queue, aClass.getImplementsList(), aClass.getImplementedInterfaces(), substitutor, true, depth);
      }
    }
    return true;
  }

  private static void addSupers(@NotNull Deque<Object[]> queue, @Nullable com.intellij.lang.javascript.psi.ecmal4.JSReferenceList list,
                                @NotNull JSClass[] fallback, @NotNull JSTypeSubstitutor substitutor, boolean fromImplements, int depth) {
    // With no reference list, the already resolved classes are used. No type arguments are known
    // for them, so their parameters stay unsubstituted.
    if (list == null) {
      for (JSClass<?> superClass : fallback) queue.add(new Object[]{superClass, JSTypeSubstitutor.EMPTY, fromImplements, depth + 1});
      return;
    }
    for (com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember member : list.getMembers()) {
      List<JSType> arguments = new java.util.ArrayList<>();
      for (JSType argument : member.getTypeArgumentsAsTypes()) {
        // Arguments are written in the subclass's terms. For "class A<T> extends B<T>" with A's T
        // = string, B receives string.
        arguments.add(com.intellij.lang.javascript.psi.JSTypeUtils.applyGenericArguments(argument, substitutor));
      }
      for (JSClass<?> superClass : member.getClasses()) addSuper(queue, superClass, arguments, fromImplements, depth);
    }
    // an interface's list names types ("interface A extends B<string>, C"): the classes each resolves to, with its arguments
    for (TypeScriptType type : PsiTreeUtil.getChildrenOfTypeAsList(list, TypeScriptType.class)) {
      JSType superType = com.intellij.lang.javascript.psi.JSTypeUtils.applyGenericArguments(type.getJSType(), substitutor);
      // An array type is taken in its generic form, so its element type is read as the argument.
      if (superType instanceof JSArrayTypeImpl) superType = ((JSArrayTypeImpl)superType).asGenericType();
      // A non-generic supertype gives no arguments.
      List<JSType> arguments = superType instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl)superType).getArguments() : List.of();
      for (PsiElement superClass : TypeScriptTypeParser.resolveElementsByType(superType)) {
        // Elements the type resolves to that are not classes are skipped.
        if (superClass instanceof JSClass) addSuper(queue, (JSClass<?>)superClass, arguments, fromImplements, depth);
      }
    }
  }

  private static void addSuper(@NotNull Deque<Object[]> queue, @NotNull JSClass<?> superClass, @NotNull List<JSType> arguments,
                               boolean fromImplements, int depth) {
    // Only a class with a type-parameter list gets a substitutor from the arguments. Any other
    // class gets the empty one.
    JSTypeSubstitutor superSubstitutor = superClass instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner
      ? TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(
          (com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner)superClass, arguments)
      : JSTypeSubstitutor.EMPTY;
    queue.add(new Object[]{superClass, superSubstitutor, fromImplements, depth + 1});
  }

  /**
   * The implicit "prototype" member of the class.
   */
  @NotNull
  public static JSImplicitPrototypeElement getImplicitPrototypeProperty(@NotNull JSClass<?> jsClass) {
    // Builds a new element on every call.
    return new JSImplicitPrototypeElementImpl(jsClass);
  }

  /**
   * Whether the element is declared directly in a class's body.
   */
  /** Whether the element's dialect has classes (ECMAScript 6 and later, TypeScript, ActionScript). */
  public static boolean canHaveClasses(@NotNull PsiElement element) {
    return com.intellij.lang.javascript.DialectDetector.isES6(element) || com.intellij.lang.javascript.DialectDetector.isTypeScript(element) ||
           com.intellij.lang.javascript.DialectDetector.isActionScript(element);
  }

  /** Whether the element is inside the body of an ECMAScript 6 or TypeScript class (not an ActionScript one). */
  public static boolean isES6ClassImplementation(@NotNull PsiElement element) {
    // Any enclosing class counts, not only the direct one.
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, JSClass.class) != null &&
           !com.intellij.lang.javascript.DialectDetector.isActionScript(element);
  }

  /** Whether the dialect's classes are ECMAScript 6 or TypeScript ones (not ActionScript's). */
  public static boolean isES6ClassImplementation(@Nullable com.intellij.lang.javascript.DialectOptionHolder dialect) {
    // isECMA4 rules out ActionScript even when the ECMA6 or TypeScript flag is also set.
    return dialect != null && (dialect.isECMA6 || dialect.isTypeScript) && !dialect.isECMA4;
  }

  /** A new method's name as written in a class of the context's dialect: "function name" in ActionScript, the name elsewhere. */
  @NotNull
  public static String createClassFunctionName(@NotNull String name, @NotNull PsiElement context) {
    return com.intellij.lang.javascript.DialectDetector.isActionScript(context) ? "function " + name : name;
  }

  /**
   * Null gives false. The element's context is tested, not its parent.
   */
  public static boolean isClassMember(@Nullable PsiElement element) {
    return element != null && element.getContext() instanceof JSClass;
  }

  /** Whether the element is a function or field of a class, one that may override or be overridden. */
  public static boolean isPossibleHierarchyMember(@Nullable PsiElement element) {
    return (element instanceof com.intellij.lang.javascript.psi.JSFunction || element instanceof com.intellij.lang.javascript.psi.JSVariable) &&
           isClassMember(element);
  }

  /**
   * The type parameters of the class a member is in, as types.
   */
  @NotNull
  public static List<JSType> buildTypeArguments(@NotNull PsiElement member) {
    // Given a class itself, its own parameters are used. Outside any class there are no
    // parameters.
    JSClass<?> jsClass = member instanceof JSClass ? (JSClass<?>)member : PsiTreeUtil.getParentOfType(member, JSClass.class);
    TypeScriptTypeParameter[] parameters = jsClass != null ? TypeScriptPsiUtil.getTypeParametersForOwner(jsClass) : new TypeScriptTypeParameter[0];
    return TypeScriptGenericTypesEvaluator.buildGenericParameters(parameters);
  }

  /**
   * The constructor "new" of the class calls: its own, else the nearest superclass's; none when no class in the
   * hierarchy declares one.
   */
  @NotNull
  public static ResolveResult[] resolveES6Constructor(@NotNull JSClass<?> jsClass, @Nullable PsiElement place) {
    // A one-element array so the lambda can write the result.
    JSFunction[] found = new JSFunction[1];
    // Implemented interfaces are not walked, only the extends chain.
    processClassesInHierarchy(jsClass, false, (aClass, typeSubstitutor, fromImplements, fromStaticContext, depth) -> {
      found[0] = JSResolveUtil.getClassConstructor(aClass);
      // Returning false stops at the first class that declares a constructor, which is the nearest
      // one because the walk is nearest first.
      return found[0] == null;
    });
    return found[0] != null ? new ResolveResult[]{new JSResolveResult(found[0])} : ResolveResult.EMPTY_ARRAY;
  }
}
