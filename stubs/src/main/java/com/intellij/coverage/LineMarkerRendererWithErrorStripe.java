// Stand-in for the host IDE's platform: a gutter mark that also shows in the editor's error stripe.
package com.intellij.coverage;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.LineMarkerRenderer;

import java.awt.Color;

public interface LineMarkerRendererWithErrorStripe extends LineMarkerRenderer {
  Color getErrorStripeColor(Editor editor);
}
