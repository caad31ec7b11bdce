package com.intellij.lang.javascript.psi.impl;

import gnu.trove.TObjectIntHashMap;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What one walk over a function's body found: the names it declares and the outer names it uses (1 where a name may
 * be missing at call time, being tested with ||, &&, typeof, ! or against undefined), whether it uses "this", and
 * whether it is a constructor that may be called without "new".
 */
public class JSFunctionCachedData {
  /**
   * Filled once in getCachedData, then handed out from the cache to every caller, so a later
   * change to any field is seen by all of them.
   */
  public final Set<String> declaredParameters = new LinkedHashSet<>();
  public final TObjectIntHashMap<String> declaredVariableNames = new TObjectIntHashMap<>();
  public final TObjectIntHashMap<String> referencedVariableNames = new TObjectIntHashMap<>();
  public boolean referencesThis;
  public boolean constructor;
  public boolean constructorCanBeInvokedWithoutNew;
}
