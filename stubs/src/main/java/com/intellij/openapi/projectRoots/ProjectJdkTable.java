// Stand-in for the host IDE's platform: the SDK table of the application, kept in the config folder's options/jdk.table.xml
// (read when first asked, written on each change); an SDK's additional element is read and written by its type (here Python's).
package com.intellij.openapi.projectRoots;

import com.intellij.configurationStore.ApplicationStore;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.jetbrains.python.sdk.PythonSdkType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectJdkTable {
  private static ProjectJdkTable ourInstance;
  private final Path myFile;
  private final List<Sdk> mySdks = new CopyOnWriteArrayList<>();

  private ProjectJdkTable(Path file) { myFile = file; }

  public static synchronized ProjectJdkTable getInstance() {
    Path file = ApplicationStore.INSTANCE.getConfigDir().resolve("options").resolve("jdk.table.xml");
    if (ourInstance == null || !ourInstance.myFile.equals(file)) {
      ourInstance = new ProjectJdkTable(file);
      ourInstance.load();
    }
    return ourInstance;
  }

  public List<Sdk> getAllJdks() { return new ArrayList<>(mySdks); }

  public Sdk findJdk(String name) {
    for (Sdk sdk : mySdks) if (sdk.getName().equals(name)) return sdk;
    return null;
  }

  public void addJdk(Sdk sdk) {
    mySdks.add(sdk);
    // Written to disk at once on each change; IntelliJ saves the SDK table together with its other
    // settings.
    save();
  }

  public void removeJdk(Sdk sdk) {
    mySdks.remove(sdk);
    save();
  }

  /** Writes the table (after an SDK changed). */
  public synchronized void save() {
    Element table = new Element("component").setAttribute("name", "ProjectJdkTable");
    for (Sdk sdk : mySdks) {
      Element jdk = new Element("jdk").setAttribute("version", "2");
      jdk.addContent(new Element("name").setAttribute("value", sdk.getName()));
      // Every SDK is written with Python's type name, whatever its own type, unlike IntelliJ,
      // which writes each SDK's own type.
      jdk.addContent(new Element("type").setAttribute("value", PythonSdkType.TYPE_NAME));
      if (sdk.getVersionString() != null) jdk.addContent(new Element("version").setAttribute("value", sdk.getVersionString()));
      jdk.addContent(new Element("homePath").setAttribute("value", sdk.getHomePath()));
      Element additional = new Element("additional");
      if (sdk.getSdkAdditionalData() != null) PythonSdkType.saveAdditionalData(sdk.getSdkAdditionalData(), additional);
      jdk.addContent(additional);
      table.addContent(jdk);
    }
    try {
      Files.createDirectories(myFile.getParent());
      try (OutputStream out = Files.newOutputStream(myFile)) {
        new XMLOutputter(Format.getPrettyFormat()).output(new Document(new Element("application").addContent(table)), out);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private void load() {
    if (!Files.isRegularFile(myFile)) return;
    try {
      Element root = new SAXBuilder().build(myFile.toFile()).getRootElement();
      for (Object component : root.getChildren("component")) {
        if (!"ProjectJdkTable".equals(((Element)component).getAttributeValue("name"))) continue;
        for (Object child : ((Element)component).getChildren("jdk")) {
          Element jdk = (Element)child;
          ProjectJdkImpl sdk = new ProjectJdkImpl(value(jdk, "name"), value(jdk, "type"));
          sdk.setHomePath(value(jdk, "homePath"));
          sdk.setVersionString(value(jdk, "version"));
          Element additional = jdk.getChild("additional");
          if (additional != null && PythonSdkType.TYPE_NAME.equals(sdk.getTypeName())) {
            sdk.setSdkAdditionalData(PythonSdkType.loadAdditionalData(sdk, additional));
          }
          mySdks.add(sdk);
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + myFile + ": " + e.getMessage(), e);
    }
  }

  private static String value(Element jdk, String name) {
    Element child = jdk.getChild(name);
    return child == null ? null : child.getAttributeValue("value");
  }
}
