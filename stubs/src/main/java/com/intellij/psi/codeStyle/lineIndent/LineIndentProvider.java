// Stand-in for the host IDE's platform: what a part registers (lineIndentProvider) to give the indent of a new line.
package com.intellij.psi.codeStyle.lineIndent;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

public interface LineIndentProvider {
  ExtensionPointName<LineIndentProvider> EP_NAME = ExtensionPointName.create("com.intellij.lineIndentProvider");

  /** The indent at the offset, or null when this provider does not know it. */
  String getLineIndent(Project project, Editor editor, Language language, int offset);

  boolean isSuitableFor(Language language);
}
