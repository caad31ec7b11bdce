/*
 * Lists the selectable JavaScript language levels, each pairing a parser dialect with a label and
 * a description read from the message bundle when the enum is initialised. ofElement resolves the
 * level that applies to a PSI element from its detected dialect and the configured level.
 * isAtLeast walks a hand-coded compatibility graph, and ofId and getVisibleLevels serve stored ids
 * and the settings list.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.psi.PsiElement;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum JSLanguageLevel {
  JS_1_5(JavaScriptSupportLoader.JAVASCRIPT_1_5, "js.language.version.combo.es3"),
  /**
   * ES5 reuses the JS_1_5 dialect, so these two levels differ only in label, description and their
   * place in isAtLeast.
   */
  ES5(JavaScriptSupportLoader.JAVASCRIPT_1_5, "js.language.version.combo.es5"),
  JS_1_6(JavaScriptSupportLoader.JAVASCRIPT_1_6, "js.language.version.combo.js16"),
  JS_1_7(JavaScriptSupportLoader.JAVASCRIPT_1_7, "js.language.version.combo.js17"),
  JS_1_8(JavaScriptSupportLoader.JAVASCRIPT_1_8, "js.language.version.combo.js18"),
  JS_1_8_5(JavaScriptSupportLoader.JAVASCRIPT_1_8, "js.language.version.combo.js185"),
  ES6(JavaScriptSupportLoader.ECMA_SCRIPT_6, "js.language.version.combo.es6"),
  JSX(JavaScriptSupportLoader.JSX_HARMONY, "js.language.version.combo.jsx"),
  NASHORN(JavaScriptSupportLoader.NASHORN_JS, "js.language.version.combo.nashorn"),
  FLOW(JavaScriptSupportLoader.FLOW_JS, "js.language.version.combo.flow");

  private final String myLabel;
  private final String myDescription;
  private final JSLanguageDialect myDialect;

  /**
   * These levels are left out of getVisibleLevels but can still be resolved through ofId.
   */
  private static final Set<JSLanguageLevel> OBSOLETE_LEVELS = ContainerUtil.set(JS_1_6, JS_1_7, JS_1_8);

  /**
   * Both strings are resolved once, when the enum class initialises; the description key is the
   * label key plus ".description".
   */
  JSLanguageLevel(@NotNull JSLanguageDialect dialect, String resourceId) {
    myLabel = JSBundle.message(resourceId);
    myDescription = JSBundle.message(resourceId + ".description");
    myDialect = dialect;
  }

  @Override
  public String toString() {
    return myLabel;
  }

  /**
   * Because toString is overridden to return the label, Enum.toString is called here to get the
   * constant name, which is the id that ofId matches.
   */
  public String getId() {
    return super.toString();
  }

  @NotNull
  public JSLanguageDialect getDialect() {
    return myDialect;
  }
  
  public String getDescription() {
    return myDescription;
  }

  /**
   * Returns the configured level when its dialect covers the element's dialect. Otherwise it
   * returns the first constant whose dialect is identical, so JAVASCRIPT_1_5 yields JS_1_5 and not
   * ES5. Returns null for non-JavaScript dialects.
   */
  @Nullable
  public static JSLanguageLevel ofElement(@NotNull final PsiElement element) {
    final JSLanguageDialect languageDialect = DialectDetector.languageDialectOfElement(element);
    if (languageDialect != null && languageDialect.getOptionHolder().isJavaScript()) {
      final JSLanguageLevel level = DialectDetector.getConfiguredJSLevel(element.getContainingFile(), element.getProject());
      if (level.getDialect().isAtLeast(languageDialect)) return level;
      for (JSLanguageLevel value : values()) {
        if (value.getDialect() == languageDialect) return value;
      }
    }
    return null;
  }

  /**
   * Reflexive and recursive along predecessor links, and not a total order. FLOW.isAtLeast(ES5)
   * goes to ES6.isAtLeast(ES5), then ES5.isAtLeast(ES5), which is true. JS_1_6.isAtLeast(ES5) ends
   * at JS_1_5 and is false.
   */
  public boolean isAtLeast(@NotNull JSLanguageLevel level) {
    if (level == this) return true;
    switch (this) {
      case JS_1_5:
        return false;
      case ES5:
        return JS_1_5.isAtLeast(level);
      case JS_1_6:
        return JS_1_5.isAtLeast(level);
      case JS_1_7:
        return JS_1_6.isAtLeast(level);
      case JS_1_8:
        return JS_1_7.isAtLeast(level);
      case JS_1_8_5:
        return JS_1_8.isAtLeast(level) || ES5.isAtLeast(level);
      case ES6:
        return ES5.isAtLeast(level);
      case JSX:
        return ES6.isAtLeast(level);
      case NASHORN:
        return ES6.isAtLeast(level);
      case FLOW:
        return ES6.isAtLeast(level) || JSX.isAtLeast(level);
    }
    // Reached only by a constant that has no case above.
    assert false : this + " JSLanguageLevel case is missed";
    return false;
  }

  public boolean isES5Compatible() {
    return isAtLeast(ES5);
  }

  public boolean isES6Compatible() {
    return isAtLeast(ES6);
  }

  public boolean isXmlEnabled() {
    return getDialect().getOptionHolder().hasFeature(JSLanguageFeature.E4X);
  }

  /**
   * Fallback level for ofId and for the pusher's default and unreadable stored values.
   */
  public static JSLanguageLevel DEFAULT = ES5;

  /**
   * A null or unknown id matches no constant and yields DEFAULT.
   */
  @NotNull
  public static JSLanguageLevel ofId(@Nullable String id) {
    for (JSLanguageLevel value : values()) {
      if (value.getId().equals(id)) return value;
    }
    return DEFAULT;
  }

  @NotNull
  public static List<JSLanguageLevel> getVisibleLevels() {
    List<JSLanguageLevel> result = new ArrayList<>(values().length);
    for (JSLanguageLevel level : values()) {
      if (!OBSOLETE_LEVELS.contains(level)) {
        // NASHORN is offered only on the IntelliJ platform.
        if (!PlatformUtils.isIntelliJ() && level == NASHORN) continue;
        result.add(level);
      }
    }
    return result;
  }
}
