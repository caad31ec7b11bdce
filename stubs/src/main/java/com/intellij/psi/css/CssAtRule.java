// Stand-in for the host IDE's CSS plug-in: an at-rule (@media, @page, @keyframes, ... and unknown ones).
package com.intellij.psi.css;

public interface CssAtRule extends CssElement {
  /** The at-keyword without the @. */
  String getName();
}
