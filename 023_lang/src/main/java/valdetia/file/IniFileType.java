package valdetia.file;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.LanguageFileType;

import valdetia.IniLanguage;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The file type of INI files (*.ini).
 */
public class IniFileType extends LanguageFileType
{
	/**
	 * The only instance, shared by everything that asks for this file type.
	 */
	public static final IniFileType INSTANCE = new IniFileType();

	private IniFileType()
	{
		super(IniLanguage.INSTANCE);
	}

	@NotNull
	@Override
	public String getName()
	{
		// The name identifies this file type when it is registered.
		return "Ini";
	}

	@NotNull
	@Override
	public String getDescription()
	{
		return "INI file";
	}

	@NotNull
	@Override
	public String getDefaultExtension()
	{
		// Given without the leading dot.
		return "ini";
	}

	@Override
	public Icon getIcon()
	{
		return AllIcons.FileTypes.Config;
	}
}
