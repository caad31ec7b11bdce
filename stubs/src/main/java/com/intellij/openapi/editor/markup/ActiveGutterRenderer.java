// Stand-in for the host IDE's platform: a gutter mark that tells about itself (its tooltip) and acts on a click.
package com.intellij.openapi.editor.markup;

public interface ActiveGutterRenderer extends LineMarkerRenderer {
  /** What hovering the mark shows, or null. */
  default String getTooltipText() { return null; }
}
