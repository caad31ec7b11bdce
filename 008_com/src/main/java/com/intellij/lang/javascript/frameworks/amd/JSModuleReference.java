package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.javascript.frameworks.modules.JSModuleReferenceBase;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path component of a module name (AMD, CommonJS, ES6) resolved with the extensions a module name may leave out; soft where
 * its set says so, with the template of a file it may create.
 */
public class JSModuleReference extends JSModuleReferenceBase {
  /** The extensions a module name may leave out. */
  public static final String[] IMPLICIT_EXTENSIONS = JSFileReference.IMPLICIT_EXTENSIONS;

  @Nullable private final String myTemplateName;
  private final boolean mySoft;

  public JSModuleReference(String text, int index, TextRange range, FileReferenceSet set, @NotNull String[] extensions,
                           @Nullable String templateName, boolean soft) {
    // The extensions are handed to the base, which uses them when resolving a name written without
    // them.
    super(text, index, range, set, extensions);
    myTemplateName = templateName;
    mySoft = soft;
  }

  @Override
  public boolean isSoft() {
    // Softness comes from whoever creates the reference. Soft references are not reported when
    // they fail to resolve.
    return mySoft;
  }

  @Override
  public @Nullable String getNewFileTemplateName() {
    // Without its own template, the base class's choice is used.
    return myTemplateName != null ? myTemplateName : super.getNewFileTemplateName();
  }
}
