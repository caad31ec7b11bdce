package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import gnu.trove.TIntObjectHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The declarations of a scope by name, kept on the scope until its file changes. The map goes from the name's hash
 * code to one element or a list of them; names are compared again on lookup.
 */
public final class JSScopeNamesCache {
  private JSScopeNamesCache() { }

  /** The declarations of the name in the scope, in text order. */
  @NotNull
  public static List<JSElement> findNamedElementsInStubScope(@NotNull String name, @NotNull PsiElement scope) {
    return getNamedElementsInScope(scope, name, true);
  }

  /**
   * The declarations in the scope of the name (every declaration when null), in text order when sorted.
   */
  @NotNull
  public static List<JSElement> getNamedElementsInScope(@NotNull PsiElement scope, @Nullable String name, boolean sorted) {
    // The map is built once per scope and rebuilt after the scope's file changes. Keys are name
    // hash codes, so different names can share an entry.
    TIntObjectHashMap<Object> map = CachedValuesManager.getCachedValue(
      scope, () -> CachedValueProvider.Result.create(JSStubBasedPsiTreeUtil.buildStubBasedNamesMap(scope), scope));
    List<JSElement> result = new ArrayList<>();
    if (name == null) {
      for (Object value : map.getValues()) addAll(result, value, null);
    }
    else {
      // A hash collision can put other names under this key; addAll keeps only the elements whose
      // name equals this one.
      addAll(result, map.get(name.hashCode()), name);
    }
    // The map's order follows hash buckets, not the text, so results are sorted by start offset
    // when text order is asked for.
    if (sorted) result.sort(Comparator.comparingInt(element -> element.getTextRange().getStartOffset()));
    return result;
  }

  @SuppressWarnings("unchecked")
  private static void addAll(@NotNull List<JSElement> result, @Nullable Object value, @Nullable String name) {
    List<JSElement> elements = value == null ? Collections.emptyList()
                                             : value instanceof JSElement ? Collections.singletonList((JSElement)value) : (List<JSElement>)value;
    for (JSElement element : elements) {
      // An element that is not a PsiNamedElement has no name to compare and is kept for any name.
      if (name == null || !(element instanceof PsiNamedElement) || name.equals(((PsiNamedElement)element).getName())) result.add(element);
    }
  }

  /** Adds the element under the key: alone while it is the only one, else in a list. */
  @SuppressWarnings("unchecked")
  public static void addElementCompact(@NotNull TIntObjectHashMap<Object> map, @NotNull JSElement element, int key) {
    // A value is absent, one JSElement, or a List of them; addAll reads exactly these three
    // shapes.
    Object value = map.get(key);
    if (value == null) {
      map.put(key, element);
    }
    else if (value instanceof JSElement) {
      // Sized for two: the entry held one element and a second has just arrived.
      List<JSElement> list = new ArrayList<>(2);
      list.add((JSElement)value);
      list.add(element);
      map.put(key, list);
    }
    else {
      ((List<JSElement>)value).add(element);
    }
  }
}
