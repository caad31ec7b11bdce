// Stand-in for the host IDE's CSS plug-in: an @import rule.
package com.intellij.psi.css;

public interface CssImport extends CssAtRule, CssOneLineStatement {
  CssImport[] EMPTY_ARRAY = new CssImport[0];

  /** The media queries after the address, or null. */
  CssMediumList getMediumList();

  /** The supports() condition after the address, or null. */
  CssFunction getSupports();
}
