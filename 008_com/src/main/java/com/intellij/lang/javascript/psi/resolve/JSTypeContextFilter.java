/*
 * Decides which completion candidates in a type context count as partial results: only names that
 * start with a lower-case letter can qualify, and the kind of element or function behind the name
 * settles the rest.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;

import org.jetbrains.annotations.NotNull;

class JSTypeContextFilter extends JSCompletionPlaceFilter {
  @Override
  public boolean isPartialResult(@NotNull final JSPsiElementBase element) {
    final String name = element.getName();
    if (name == null) return false;

    // An empty name is not treated as lower-case, so it falls through to false, just like a null
    // name.
    final boolean lowerCasedSymbol = !name.isEmpty() && Character.isLowerCase(name.charAt(0));
    if (lowerCasedSymbol) {
      // An implicit element whose type provides no namespace is partial right away, with no
      // function lookup.
      if (element instanceof JSImplicitElement && !((JSImplicitElement)element).getType().providesNamespace()) {
        return true;
      }
      final JSFunction possibleFunction = JSPsiImplUtils.getPossibleFunction(element);

      if (possibleFunction != null) {
        // Constructors are never partial, functions outside the JavaScript dialect always are, and
        // JavaScript functions are partial only when they declare a source-strict return type that
        // is not void. Lower-case elements with no possible function return false.
        if (possibleFunction.isConstructor()) return false;

        if (!DialectDetector.isJavaScript(possibleFunction)) {
          return true;
        }

        final JSType type = possibleFunction.getReturnType();

        if (type != null && type.isSourceStrict() && !(type instanceof JSVoidType)) {
          return true;
        }
      }
    }
    return false;
  }
}
