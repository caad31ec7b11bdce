/*
 * Defines the stub element type for INI properties, which lets the IDE index property keys without
 * parsing the whole file. A stub built from parsed PSI keeps only the key text; serialize writes
 * it and deserialize reads it back in the same order. indexStub then records the key in
 * IniPropertyKeyIndex, and createPsi wraps a stub back into an IniPropertyImpl.
 */
package valdetia.lang.parser;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import valdetia.IniLanguage;
import valdetia.ide.IniPropertyKeyIndex;
import valdetia.lang.psi.IniProperty;
import valdetia.lang.psi.impl.IniPropertyImpl;
import valdetia.lang.psi.stubs.IniPropertyStub;
import valdetia.lang.psi.stubs.IniPropertyStubImpl;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * IniProperty stub element type
 */
public class IniPropertyStubElementType extends IStubElementType<IniPropertyStub, IniProperty> {

	public IniPropertyStubElementType(@NotNull @NonNls String debugName) {
		super(debugName, IniLanguage.INSTANCE);
	}


	@Override
	public IniProperty createPsi(@NotNull IniPropertyStub stub) {
		return new IniPropertyImpl(stub, this);
	}


	@NotNull
	@Override
	public IniPropertyStub createStub(@NotNull IniProperty psi, StubElement parentStub) {
		// Only the key text goes into the stub, so the value is never available from the stub
		// alone.
		return new IniPropertyStubImpl(parentStub, psi.getIniKey().getText());
	}


	@NotNull
	@Override
	public String getExternalId() {
		// This id names the element type in stored stubs, so changing it leaves stubs written
		// earlier unreadable.
		return "iniProperties.prop";
	}


	@Override
	public void serialize(@NotNull IniPropertyStub stub, @NotNull StubOutputStream dataStream) throws IOException {
		// A single name string is the whole stub payload; deserialize must read exactly what is
		// written here.
		dataStream.writeName(stub.getKeyText());
	}


	@NotNull
	@Override
	public IniPropertyStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
		return new IniPropertyStubImpl(parentStub, dataStream.readNameString());
	}


	@Override
	public void indexStub(@NotNull IniPropertyStub stub, @NotNull IndexSink sink) {
		// The key is stored uppercased, so "Port" and "PORT" land on the same index entry and
		// lookups must uppercase too.
		sink.occurrence(IniPropertyKeyIndex.KEY, stub.getKeyText().toUpperCase());
	}
}
