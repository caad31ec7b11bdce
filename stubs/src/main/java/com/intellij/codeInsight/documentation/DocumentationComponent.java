// Stand-in for the host IDE's platform: the quick documentation popup's component (only its background color key).
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.editor.colors.ColorKey;

import java.awt.Color;

public final class DocumentationComponent {
  public static final ColorKey COLOR_KEY = ColorKey.createColorKey("DOCUMENTATION_COLOR", new Color(0xF7, 0xF7, 0xF7));

  private DocumentationComponent() {
  }
}
