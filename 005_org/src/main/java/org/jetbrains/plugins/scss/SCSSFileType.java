/*
 * Describes .scss files as the SCSS language, with a bundle-localised description and the Sass
 * icon. A private constructor leaves the static SCSS as the only instance. Both charset methods
 * hand the content to CssFileType's helper, which finds the encoding in the stylesheet text.
 */
package org.jetbrains.plugins.scss;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.css.CssFileType;

import icons.SassIcons;

import java.nio.charset.Charset;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSBundle;

public class SCSSFileType extends LanguageFileType {
  /**
   * Created before DESCRIPTION is assigned, which works only because the constructor never reads
   * it and getDescription reads the field later.
   */
  public static final SCSSFileType SCSS = new SCSSFileType();
  @NonNls public static final String DEFAULT_EXTENSION = "scss";
  @NonNls private static final String NAME = "SCSS";
  /**
   * Looked up once at class initialisation, not on each getDescription call.
   */
  @NonNls private static final String DESCRIPTION = SASSBundle.message("filetype.description.scss");

  private SCSSFileType() {
    super(SCSSLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return NAME;
  }

  @NotNull
  public String getDescription() {
    return DESCRIPTION;
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  public Icon getIcon() {
    return SassIcons.Sass;
  }

  @Override
  public String getCharset(@NotNull final VirtualFile file, @NotNull final byte[] content) {
    Charset charset = CssFileType.getCharsetFromCssContent(content);
    // Yields null when the content names no charset, otherwise the charset's canonical name.
    return charset != null ? charset.name() : null;
  }
  
  @Override
  public Charset extractCharsetFromFileContent(@Nullable Project project, @Nullable VirtualFile file, @NotNull CharSequence content) {
    // Same helper as getCharset, applied to already decoded text and returning the Charset itself.
    return CssFileType.getCharsetFromCssContent(content);
  }
}
