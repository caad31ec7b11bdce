package valdetia.ide;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import valdetia.lang.psi.IniProperty;

import org.jetbrains.annotations.NotNull;

/**
 * Index of properties by key; keys are stored upper-cased.
 */
public class IniPropertyKeyIndex extends StringStubIndexExtension<IniProperty>
{
	/**
	 * The index key name must be unique among stub indexes.
	 */
	public static final StubIndexKey<String, IniProperty> KEY = StubIndexKey.createIndexKey("ini.property.key");

	public static IniPropertyKeyIndex getInstance()
	{
		// Returns the registered extension and throws when none is registered.
		return StubIndexExtension.EP_NAME.findExtensionOrFail(IniPropertyKeyIndex.class);
	}

	@NotNull
	@Override
	public StubIndexKey<String, IniProperty> getKey()
	{
		return KEY;
	}
}
