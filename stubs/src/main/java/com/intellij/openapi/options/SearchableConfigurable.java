// Stand-in for the host IDE's platform: a settings page with an id (by which it is found and shown).
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();

  /** What shows the option searched for on the page (null: nothing to do). */
  default Runnable enableSearch(String option) { return null; }
}
