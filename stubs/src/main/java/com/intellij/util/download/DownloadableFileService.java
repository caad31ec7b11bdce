// Stand-in for the host IDE's platform: reads lists of downloadable file sets and downloads their files over java.net.
// A list is XML: <artifacts><artifact name="NAME" version="VERSION"><item url="URL" name="FILE"/>...</artifact>...</artifacts>;
// an item's url may be relative to the list's own URL, its name defaults to the url's last segment.
package com.intellij.util.download;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.util.io.HttpRequests;
import org.jdom.Element;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class DownloadableFileService {
  private static final Logger LOG = Logger.getInstance(DownloadableFileService.class);
  private static final DownloadableFileService INSTANCE = new DownloadableFileService();

  /**
   * This is always the single instance made here; the platform looks the service up from the
   * application instead.
   */
  public static DownloadableFileService getInstance() {
    return INSTANCE;
  }

  /** The versions the lists at the URLs describe, read when fetched; a list that cannot be read gives none. */
  public DownloadableFileSetVersions<DownloadableFileSetDescription> createFileSetVersions(String groupId, URL... urls) {
    return () -> {
      List<DownloadableFileSetDescription> result = new ArrayList<>();
      for (URL url : urls) {
        if (url == null) continue;
        try (InputStream stream = url.openStream()) {
          for (Object o : JDOMUtil.load(stream).getChildren("artifact")) {
            Element artifact = (Element)o;
            List<DownloadableFileDescription> files = new ArrayList<>();
            for (Object i : artifact.getChildren("item")) {
              Element item = (Element)i;
              String itemUrl = new URL(url, item.getAttributeValue("url")).toExternalForm();
              String name = item.getAttributeValue("name");
              if (name == null) name = itemUrl.substring(itemUrl.lastIndexOf('/') + 1);
              files.add(new FileDescription(itemUrl, name));
            }
            result.add(new FileSetDescription(artifact.getAttributeValue("name"), artifact.getAttributeValue("version"), files));
          }
        }
        catch (Exception e) {
          LOG.warn("Cannot read " + url + ": " + e);
        }
      }
      return result;
    };
  }

  /** Downloads the set's files (each to a temporary file first, then moved into the folder). */
  public FileDownloader createDownloader(DownloadableFileSetDescription description) {
    return targetDir -> {
      List<Pair<File, DownloadableFileDescription>> result = new ArrayList<>();
      Files.createDirectories(targetDir.toPath());
      for (DownloadableFileDescription file : description.getFiles()) {
        File target = new File(targetDir, file.getDefaultFileName());
        File temp = File.createTempFile("download", ".tmp", targetDir);
        try {
          Files.write(temp.toPath(), HttpRequests.request(file.getDownloadUrl()).readBytes(null));
          Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        finally {
          Files.deleteIfExists(temp.toPath());
        }
        result.add(Pair.create(target, file));
      }
      return result;
    };
  }

  private static final class FileDescription implements DownloadableFileDescription {
    private final String myUrl;
    private final String myName;

    FileDescription(String url, String name) {
      myUrl = url;
      myName = name;
    }

    @Override
    public String getDownloadUrl() { return myUrl; }

    @Override
    public String getDefaultFileName() { return myName; }

    @Override
    public String getPresentableFileName() { return myName; }
  }

  private static final class FileSetDescription implements DownloadableFileSetDescription {
    private final String myName;
    private final String myVersion;
    private final List<DownloadableFileDescription> myFiles;

    FileSetDescription(String name, String version, List<DownloadableFileDescription> files) {
      myName = name;
      myVersion = version;
      myFiles = files;
    }

    @Override
    public String getName() { return myName; }

    @Override
    public String getVersionString() { return myVersion; }

    @Override
    public List<DownloadableFileDescription> getFiles() { return myFiles; }

    @Override
    public String toString() { return myName + " " + myVersion; }
  }
}
