// Stand-in for the host IDE's remote-server framework: gets a client library's files. Nothing is downloaded here: each file the
// library's description names (<artifact name="...jar"/> or <artifact name="folder"/>) is found among the class path's entries
// by its name; a file found nowhere fails the download.
package com.intellij.remoteServer.runtime.clientLibrary;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClientLibraryManager {
  private static final ClientLibraryManager INSTANCE = new ClientLibraryManager();

  public static ClientLibraryManager getInstance() {
    return INSTANCE;
  }

  public List<File> download(ClientLibraryDescription description) throws IOException {
    if (description.getDescriptionUrl() == null) throw new IOException("No description of the client library " + description.getId());
    NodeList artifacts;
    try (InputStream in = description.getDescriptionUrl().openStream()) {
      artifacts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("artifact");
    }
    catch (Exception e) {
      throw new IOException("Cannot read the description of the client library " + description.getId() + ": " + e.getMessage(), e);
    }
    String[] classPath = System.getProperty("java.class.path", "").split(File.pathSeparator);
    List<File> files = new ArrayList<>();
    for (int i = 0; i < artifacts.getLength(); i++) {
      String name = ((Element)artifacts.item(i)).getAttribute("name");
      File found = null;
      for (String entry : classPath) {
        File file = new File(entry);
        // When several class path entries match a name, the last one wins; entries are checked as
        // they come, with no download.
        if (file.getName().equals(name) || file.getPath().endsWith(File.separator + name.replace('/', File.separatorChar))) found = file;
      }
      if (found == null) throw new IOException("Client library file not found: " + name);
      files.add(found);
    }
    return files;
  }
}
