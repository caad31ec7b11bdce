/*
 * Describes a key/value line as a named, stub-backed PSI element whose name is its key.
 */
package valdetia.lang.psi;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.StubBasedPsiElement;

import valdetia.lang.psi.stubs.IniPropertyStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All key/value pairs
 */
public interface IniProperty extends IniPsiElement, PsiNamedElement, StubBasedPsiElement<IniPropertyStub>
{

	@NotNull
	IniKey getIniKey();

	/**
	 * Null when a line has a key but no parsed value.
	 */
	@Nullable
	IniValue getIniValue();

	@Override
	@Nullable
	ItemPresentation getPresentation();

	@NotNull
	String getName();

	@NotNull
	PsiElement setName(@NotNull String newName);

	/**
	 * Returns the key-name child inside the key, the element that rename and navigation point at.
	 */
	PsiElement getNameElement();
}
