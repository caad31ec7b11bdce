// Stand-in for the host IDE's platform: whether a lone item of the completion list is inserted without showing the list.
package com.intellij.codeInsight.lookup;

public enum AutoCompletionPolicy {
  SETTINGS_DEPENDENT, NEVER_AUTOCOMPLETE, ALWAYS_AUTOCOMPLETE, GIVE_CHANCE_TO_OVERWRITE
}
