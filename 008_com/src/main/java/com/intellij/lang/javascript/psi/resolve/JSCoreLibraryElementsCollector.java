/*
 * Collects TypeScript declarations from core library files into one map, keeping one entry per
 * declaration identity and remembering which file each entry came from. The map's custom hashing
 * and equality decide when two declarations count as the same key: a matching qualified name is
 * always required, and there is an extra check for functions and for field variables. addElement
 * consults the stored file name and a fixed file preference to decide whether a newcomer replaces
 * the current entry. The stored values are read back by key, as the full key set, or as a set of
 * values.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.typescript.psi.TypeScriptComparingUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TObjectHashingStrategy;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSCoreLibraryElementsCollector<T> {
  private static final String NASHORN_D_TS = "nashorn.d.ts";
  /**
   * Keys are matched by the strategy below, not by the elements' own equals, so two distinct
   * declarations can share one entry; each value pairs the source file name with the caller's
   * value.
   */
  private final Map<JSQualifiedNamedElement, Pair<String, T>> myElements =
    new gnu.trove.THashMap<>(new TObjectHashingStrategy<JSQualifiedNamedElement>() {
      @Override
      public int computeHashCode(JSQualifiedNamedElement object) {
        // Functions also hash their parameter and type-parameter counts, so overloads with
        // different arities usually land in different buckets; a function without a type parameter
        // list counts as zero.
        if (object instanceof TypeScriptFunction) {
          final int parameters = ((TypeScriptFunction)object).getParameters().length;
          TypeScriptTypeParameterList typeParameters = ((TypeScriptFunction)object).getTypeParameterList();
          final int typeParametersLength = typeParameters == null ? 0 : typeParameters.getTypeParameters().length;
          return Objects.hash(object.getQualifiedName(), parameters, typeParametersLength);
        }
        return Objects.hash(object.getQualifiedName());
      }

      @Override
      public boolean equals(JSQualifiedNamedElement o1, JSQualifiedNamedElement o2) {
        if (!Objects.equals(o1.getQualifiedName(), o2.getQualifiedName())) return false;
        if (o1 instanceof TypeScriptFunction && o2 instanceof TypeScriptFunction) {
          return TypeScriptComparingUtil.areFunctionsSimilar((TypeScriptFunction)o1, (TypeScriptFunction)o2);
        }
        else if (o1 instanceof JSFieldVariable && o2 instanceof JSFieldVariable) {
          return TypeScriptComparingUtil.areVariablesSimilar((JSFieldVariable)o1, (JSFieldVariable)o2) ||
                 "browser.d.ts".equals(o1.getContainingFile().getName()) ||
                 "browser.d.ts".equals(o2.getContainingFile().getName());
        }
        else {
          // Pairs of other kinds, or a function paired with a field, compare unequal here.
          return false;
        }
      }
    });

  public boolean isLibraryElement(@Nullable PsiElement element) {
    // Only TypeScript fields, functions and variables qualify, and the library provider must also
    // accept the element.
    return (element instanceof TypeScriptField || element instanceof TypeScriptFunction || element instanceof TypeScriptVariable) &&
           JSCorePredefinedLibrariesProvider.isLibraryElement(element);
  }

  @Nullable
  public T getValue(@NotNull PsiElement key) {
    // Elements that are not qualified named elements can't be keys, so they return null before the
    // lookup.
    if (!(key instanceof JSQualifiedNamedElement)) {
      return null;
    }
    final Pair<String, T> pair = myElements.get(key);

    return Pair.getSecond(pair);
  }

  @NotNull
  public Collection<JSQualifiedNamedElement> getElements() {
    return myElements.keySet();
  }

  @NotNull
  public Collection<T> getValues() {
    // Values are gathered into a set, so equal values stored under different keys appear once and
    // no order is kept.
    return myElements.values().stream().map(el -> el.getSecond()).collect(Collectors.toSet());
  }

  public boolean addElement(@Nullable PsiElement element, @Nullable T valueToStore) {
    // Elements that are not qualified named elements are rejected with false and nothing is
    // stored.
    if (!(element instanceof JSQualifiedNamedElement)) return false;
    final JSQualifiedNamedElement newElement = (JSQualifiedNamedElement)element;

    final Pair<String, T> value = myElements.get(element);
    final String newFileName = newElement.getContainingFile().getName();
    if (value == null) {
      myElements.put(newElement, Pair.create(newFileName, valueToStore));
      return true;
    }
    else if (useNewElements(newFileName, value.first)) {
      // Removing first drops the earlier equal key, so the new element itself becomes the key, not
      // just the new value.
      myElements.remove(newElement);
      myElements.put(newElement, Pair.create(newFileName, valueToStore));
      return true;
    }
    return false;
  }

  // Prefers browser.d.ts, then nashorn.d.ts, then flow.utilities.d.ts, otherwise the lexicographically smaller file name
  private static boolean useNewElements(@NotNull String newFileName, @NotNull String storedFileName) {
    // Worked case: new "a.d.ts" against stored "b.d.ts" gives a negative compareTo, so the new one
    // replaces it; identical names give zero, so the later one wins.
    if ("browser.d.ts".equals(newFileName)) return true;
    else if ("browser.d.ts".equals(storedFileName)) return false;
    else if (NASHORN_D_TS.equals(newFileName)) return true;
    else if (NASHORN_D_TS.equals(storedFileName)) return false;
    else if ("flow.utilities.d.ts".equals(newFileName)) return true;
    else if ("flow.utilities.d.ts".equals(storedFileName)) return false;
    else return newFileName.compareTo(storedFileName) <= 0;
  }
}
