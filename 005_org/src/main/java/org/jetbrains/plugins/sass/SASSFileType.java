/*
 * Registers Sass as a language file type backed by SASSLanguage, with one shared instance, a fixed
 * name, a localized description and the Sass icon. Charset detection reuses the CSS rules that
 * read the charset from the file content.
 */
package org.jetbrains.plugins.sass;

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

public class SASSFileType extends LanguageFileType {
  /**
   * This instance is created before DESCRIPTION is assigned during class initialization, so the
   * constructor must not read that field.
   */
  public static final SASSFileType SASS = new SASSFileType();

  @NonNls
  public static final String DEFAULT_EXTENSION = "sass";
  @NonNls private static final String NAME = "Sass";
  @NonNls private static final String DESCRIPTION = SASSBundle.message("filetype.description.sass");

  private SASSFileType() {
    super(SASSLanguage.INSTANCE);
  }

  @Override
  @NotNull
  public String getName() {
    return NAME;
  }

  @NotNull
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  public Icon getIcon() {
    return SassIcons.Sass;
  }

  public String getCharset(@NotNull final VirtualFile file, @NotNull final byte[] content) {
    final Charset charset = CssFileType.getCharsetFromCssContent(content);
    // Yields the detected charset's name, or null when the CSS detection finds none.
    return charset != null ? charset.name() : null;
  }

  public Charset extractCharsetFromFileContent(@Nullable Project project, @Nullable VirtualFile file, @NotNull CharSequence content) {
    // Project and file are ignored; only the text is inspected.
    return CssFileType.getCharsetFromCssContent(content);
  }
}
