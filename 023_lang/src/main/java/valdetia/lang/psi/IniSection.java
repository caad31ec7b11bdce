package valdetia.lang.psi;

import com.intellij.navigation.ItemPresentation;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A section: its name (none for the properties before the first section name) and its properties.
 */
public interface IniSection extends IniPsiElement
{
	@Nullable
	IniSectionName getIniSectionName();

	@NotNull
	List<IniProperty> getIniPropertyList();

	/**
	 * Brackets included, as "[main]".
	 */
	@Nullable
	String getNameText();

	@Override
	@NotNull
	ItemPresentation getPresentation();
}
