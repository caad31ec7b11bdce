package org.jetbrains.plugins.less;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import icons.LessIcons;
import org.jetbrains.annotations.NotNull;

/**
 * The .less file type.
 */
public class LESSFileType extends LanguageFileType {
  /**
   * The only instance, since the constructor is private.
   */
  public static final LESSFileType LESS = new LESSFileType();
  /**
   * Without the leading dot, as getDefaultExtension returns it.
   */
  public static final String DEFAULT_EXTENSION = "less";

  private LESSFileType() {
    super(LESSLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    // The registered name, distinct from the description and from the language's display name
    // "Less".
    return "LESS";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Less style sheet";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return LessIcons.Less;
  }
}
