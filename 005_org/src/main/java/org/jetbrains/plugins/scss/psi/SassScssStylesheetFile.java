package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.css.StylesheetFile;

/**
 * A Sass or SCSS file.
 */
public interface SassScssStylesheetFile extends StylesheetFile {
}
