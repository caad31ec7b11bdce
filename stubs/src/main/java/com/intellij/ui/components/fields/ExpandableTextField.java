// Stand-in for the host IDE's platform: a one-line text field whose text may be expanded into lines (split and joined by the given functions).
package com.intellij.ui.components.fields;

import com.intellij.util.Function;

import java.util.List;
import javax.swing.JTextField;

public class ExpandableTextField extends JTextField {
  private final Function<? super String, ? extends List<String>> myParser;
  private final Function<? super List<String>, String> myJoiner;

  public ExpandableTextField() {
    // Splits on line breaks here; the platform's default parses and quotes command line
    // parameters.
    this(text -> List.of(text.split("\n")), lines -> String.join(" ", lines));
  }

  public ExpandableTextField(Function<? super String, ? extends List<String>> parser, Function<? super List<String>, String> joiner) {
    myParser = parser;
    myJoiner = joiner;
  }

  /** The text as the lines it expands into. */
  public List<String> getExpandedLines() {
    return myParser.fun(getText());
  }

  public void setExpandedLines(List<String> lines) {
    setText(myJoiner.fun(lines));
  }
}
