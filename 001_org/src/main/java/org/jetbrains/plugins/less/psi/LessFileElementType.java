/*
 * Stub-based root element type for LESS files, exposed as the single LESS_FILE instance that the
 * parser definition returns.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSLanguage;

public class LessFileElementType extends IStubFileElementType {

  public final static IFileElementType LESS_FILE = new LessFileElementType();

  public LessFileElementType() {
    super("LESS_FILE", LESSLanguage.INSTANCE);
  }

  @Override
  public int getStubVersion() {
    // Raising the added offset changes the stub version, which makes the platform rebuild stored
    // stubs for LESS files.
    return super.getStubVersion() + 29;
  }

  @NotNull
  public String getExternalId() {
    return "less.file";
  }
}
