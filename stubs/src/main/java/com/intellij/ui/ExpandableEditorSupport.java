// Stand-in for the host IDE's platform: lets an editor field expand into a multi-line popup (split and joined by the given
// functions); headless, no popup opens.
package com.intellij.ui;

import com.intellij.util.Function;

import java.util.List;

public class ExpandableEditorSupport {
  private final EditorTextField myField;

  public ExpandableEditorSupport(EditorTextField field) {
    this(field, text -> List.of(text.split("\n")), lines -> String.join("\n", lines));
  }

  public ExpandableEditorSupport(EditorTextField field, Function<? super String, ? extends List<String>> parser,
                                 Function<? super List<String>, String> joiner) {
    myField = field;
  }
}
