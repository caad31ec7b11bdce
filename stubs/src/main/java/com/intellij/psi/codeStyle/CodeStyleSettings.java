// Stand-in for the host IDE's platform: the code style settings: the common options per language and the custom ones per class
// (made, with their defaults, the first time they are asked for).
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodeStyleSettings {
  public enum QuoteStyle { Single, Double, None }

  private final Map<String, CommonCodeStyleSettings> myCommon = new ConcurrentHashMap<>();
  private final Map<Class<?>, CustomCodeStyleSettings> myCustom = new ConcurrentHashMap<>();

  public CommonCodeStyleSettings getCommonSettings(Language language) {
    return myCommon.computeIfAbsent(language.getID(), id -> new CommonCodeStyleSettings());
  }

  /** The right margin of the language: its own, else 120. */
  public int getRightMargin(Language language) {
    int margin = getCommonSettings(language).RIGHT_MARGIN;
    // A fixed 120 here, where the platform falls back to the settings' own default margin.
    return margin >= 0 ? margin : 120;
  }

  public <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
    return aClass.cast(myCustom.computeIfAbsent(aClass, c -> {
      try {
        return aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + aClass.getName(), e);
      }
    }));
  }
}
