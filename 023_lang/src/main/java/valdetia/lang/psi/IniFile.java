package valdetia.lang.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import valdetia.IniLanguage;
import valdetia.file.IniFileType;

import org.jetbrains.annotations.NotNull;

/**
 * An INI file.
 */
public class IniFile extends PsiFileBase
{
	public IniFile(@NotNull FileViewProvider viewProvider)
	{
		super(viewProvider, IniLanguage.INSTANCE);
	}

	@NotNull
	@Override
	public FileType getFileType()
	{
		// Fixed to the INI type, whatever file the view provider holds.
		return IniFileType.INSTANCE;
	}
}
