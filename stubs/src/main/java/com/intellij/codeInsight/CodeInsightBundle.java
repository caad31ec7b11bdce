// Stand-in for the host IDE's platform: the messages of code insight (the few the parts show).
package com.intellij.codeInsight;

import java.text.MessageFormat;
import java.util.Map;

public final class CodeInsightBundle {
  private static final Map<String, String> ourMessages = Map.of("intention.implement.abstract.method.class.chooser.title", "Choose Implementation");

  private CodeInsightBundle() { }

  public static String message(String key, Object... params) { return MessageFormat.format(ourMessages.getOrDefault(key, key), params); }
}
