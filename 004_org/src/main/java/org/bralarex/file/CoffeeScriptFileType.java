package org.bralarex.file;

import com.intellij.openapi.fileTypes.LanguageFileType;
import icons.CoffeescriptIcons;
import org.bralarex.CoffeeScriptLanguage;

import javax.swing.Icon;

/** CoffeeScript files (.coffee). */
public final class CoffeeScriptFileType extends LanguageFileType {
  /**
   * The only instance, since the constructor is private; compare against it by identity.
   */
  public static final CoffeeScriptFileType COFFEE_SCRIPT_FILE_TYPE = new CoffeeScriptFileType();

  private CoffeeScriptFileType() {
    // Files of this type are parsed as CoffeeScriptLanguage.INSTANCE.
    super(CoffeeScriptLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "CoffeeScript";
  }

  @Override
  public String getDescription() {
    return "CoffeeScript";
  }

  @Override
  public String getDefaultExtension() {
    // Given without the leading dot.
    return "coffee";
  }

  @Override
  public Icon getIcon() {
    return CoffeescriptIcons.Coffeescript_filetype;
  }
}
