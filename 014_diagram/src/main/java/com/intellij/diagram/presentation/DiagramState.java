package com.intellij.diagram.presentation;

import com.intellij.diagram.DiagramCategory;

import java.util.HashSet;
import java.util.Set;

/**
 * What a diagram presents: the categories the user has switched on.
 */
public class DiagramState {
  /**
   * DiagramCategory uses identity, so only the same instance finds an entry. Enabling twice keeps
   * one entry.
   */
  private final Set<DiagramCategory> myEnabledCategories = new HashSet<>();

  public boolean isCategoryEnabled(DiagramCategory category) {
    return myEnabledCategories.contains(category);
  }

  public void setCategoryEnabled(DiagramCategory category, boolean enabled) {
    // Disabling a category that was never enabled changes nothing.
    if (enabled) myEnabledCategories.add(category);
    else myEnabledCategories.remove(category);
  }
}
