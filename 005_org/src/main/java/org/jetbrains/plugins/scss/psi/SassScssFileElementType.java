/*
 * Defines one stub file element type per language, shared as the SASS_FILE and SCSS_FILE
 * constants. Each takes its debug name from the language's display name and its external id from
 * the language ID plus ".file".
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.SCSSLanguage;

public class SassScssFileElementType extends IStubFileElementType {
  public static final IFileElementType SASS_FILE = new SassScssFileElementType (SASSLanguage.INSTANCE);
  public static final IFileElementType SCSS_FILE = new SassScssFileElementType (SCSSLanguage.INSTANCE);

  private final String myExternalId;

  public SassScssFileElementType(Language language) {
    super("FILE:" + language.getDisplayName(), language);
    myExternalId = getLanguage().getID() + ".file";
  }

  @Override
  public int getStubVersion() {
    // Raising this constant offset changes the reported stub version, so stubs saved under another
    // value no longer match and must be rebuilt.
    return super.getStubVersion() + 29;
  }

  @Override
  @NotNull
  public String getExternalId() {
    return myExternalId;
  }
}
