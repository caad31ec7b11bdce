// Stand-in for the host IDE's platform: where a live template's variable is computed (the project and the editor).
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/**
 * The platform's context also gives the template's offsets.
 */
public interface ExpressionContext {
  Project getProject();

  Editor getEditor();
}
