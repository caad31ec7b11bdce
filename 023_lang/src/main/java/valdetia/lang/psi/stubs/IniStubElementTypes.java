package valdetia.lang.psi.stubs;

import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.tree.IStubFileElementType;

import valdetia.IniLanguage;
import valdetia.lang.parser.IniPropertyStubElementType;
import valdetia.lang.psi.IniFile;

/**
 * The stub element types of INI files (registered as a stub element type holder).
 */
public interface IniStubElementTypes
{
	/**
	 * The file's stub root; property stubs hang below it.
	 */
	IStubFileElementType<PsiFileStub<IniFile>> FILE = new IStubFileElementType<>("INI_FILE", IniLanguage.INSTANCE);

	IniPropertyStubElementType PROPERTY = new IniPropertyStubElementType("INI_PROPERTY");
}
