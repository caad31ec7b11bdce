/*
 * Project-service contract for the JavaScript language level and the type-based-completion flag.
 * getStoredLanguageLevel may return null when nothing is saved, while getLanguageLevel never
 * returns null; callers treat a null stored value as DEFAULT.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSRootConfiguration {
  public static JSRootConfiguration getInstance(Project project) {
    return ServiceManager.getService(project, JSRootConfiguration.class);
  }

  /**
   * Accepts null for the level.
   */
  public abstract void storeLanguageLevelAndUpdateCaches(@Nullable JSLanguageLevel level);
  @Nullable
  public abstract JSLanguageLevel getStoredLanguageLevel();
  @NotNull
  public abstract JSLanguageLevel getLanguageLevel();

  public abstract void storeOnlyTypeBasedCompletion(boolean onlyTypeBased);
  public abstract boolean isOnlyTypeBasedCompletion();
}
