package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icons of the INI part.
 */
public class ValdetiaIcons
{
	/**
	 * Loaded from the resource path through this class's loader.
	 */
	public static final Icon Ini_list_of_directives = IconLoader.getIcon("/icons/ini_list_of_directives.png", ValdetiaIcons.class);
}
