/*
 * Supplies icons for JavaScript and TypeScript code elements (file kinds, members, classes) as
 * static fields in nested holders. Each holder class loads its icons through IconLoader on its
 * first use. Paths resolve against this class, except Members.Constructor, which reuses a platform
 * icon through AllIcons.
 */
package icons;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class JavaScriptPsiIcons {
  /**
   * The path is looked up as a resource of JavaScriptPsiIcons, so these SVGs must ship with this
   * class.
   */
  private static Icon load(String path) {
    return IconLoader.getIcon(path, JavaScriptPsiIcons.class);
  }

  /**
   * Used when the icon belongs to another class's resources, such as the platform icons in
   * AllIcons.
   */
  private static Icon load(String path, Class<?> clazz) {
    return IconLoader.getIcon(path, clazz);
  }

  public static final class FileTypes {
    public static final Icon Jsx = load("/icons/fileTypes/jsx.svg");
    public static final Icon TSX = load("/icons/fileTypes/TSX.svg");
    public static final Icon TypeScriptFile = load("/icons/fileTypes/TypeScriptFile.svg");
  }

  public static final class Members {
    /** TypeScript index signature */
    public static final Icon TypeScript_index_signature = load("/icons/members/typeScript_index_signature.svg");
    /**
     * Draws the platform's method node icon, so a constructor appears with the same picture as any
     * method.
     */
    @Deprecated public static final Icon Constructor = load("/nodes/method.svg", AllIcons.class);
  }

  public static final class Classes {
    public static final Icon ActionScriptClass = load("/icons/classes/ActionScriptClass.svg");
    public static final Icon ActionScriptInterface = load("/icons/classes/ActionScriptInterface.svg");
    public static final Icon JavaScriptClass = load("/icons/classes/JavaScriptClass.svg");
    /** TypeScript alias */
    public static final Icon TypeScript_alias = load("/icons/classes/typeScript_alias.svg");
    public static final Icon Typescript_Enum = load("/icons/classes/typescript_Enum.svg");
    public static final Icon Typescript_Interface = load("/icons/classes/typescript_Interface.svg");
    public static final Icon Typescript_Module = load("/icons/classes/typescript_Module.svg");
    public static final Icon TypeScriptClass = load("/icons/classes/TypeScriptClass.svg");
    public static final Icon XmlBackedClass = load("/icons/classes/XmlBackedClass.svg");
  }
}
