package com.intellij.lang.javascript.validation;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSClassUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The functions visible in classes, one per name and kind (the nearest in the hierarchy wins).
 */
public final class JSFunctionCollector {
  private final Map<String, JSFunction> myFunctions = new LinkedHashMap<>();

  /**
   * Adds to the collector (a new one when null) the functions of the class and its super classes that the filter
   * accepts, those already collected staying.
   */
  @NotNull
  public static JSFunctionCollector collectAllVisibleClassFunctions(@NotNull JSClass<?> jsClass, @Nullable JSFunctionCollector collector,
                                                                    @NotNull Predicate<? super JSFunction> filter) {
    JSFunctionCollector result = collector != null ? collector : new JSFunctionCollector();
    JSClassUtils.processClassesInHierarchy(jsClass, false, (aClass, substitutor, fromImplements, fromStaticContext, depth) -> {
      for (JSFunction function : aClass.getFunctions()) {
        if (function.getName() != null && !function.isConstructor() && filter.test(function)) {
          result.myFunctions.putIfAbsent(key(function.getName(), function.getKind()), function);
        }
      }
      return true;
    });
    return result;
  }

  private static String key(@NotNull String name, @NotNull JSFunction.FunctionKind kind) {
    return name + "\u0000" + kind;
  }

  public void removeFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind) {
    if (name != null) myFunctions.remove(key(name, kind));
  }

  @NotNull
  public Collection<JSFunction> getFunctions() {
    return new ArrayList<>(myFunctions.values());
  }
}
