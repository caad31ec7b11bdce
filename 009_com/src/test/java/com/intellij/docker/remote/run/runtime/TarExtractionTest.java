package com.intellij.docker.remote.run.runtime;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Copying a folder out of a container: the archive's entries land under the target, renamed or mapped, never outside it. */
class TarExtractionTest {
  @TempDir Path myDir;

  /**
   * Takes pairs of entry name and text; an odd count would index past the end.
   */
  private static byte[] tar(String... namesAndTexts) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (TarArchiveOutputStream out = new TarArchiveOutputStream(bytes)) {
      for (int i = 0; i < namesAndTexts.length; i += 2) {
        byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
        TarArchiveEntry entry = new TarArchiveEntry(namesAndTexts[i]);
        // The entry's size must equal the bytes written after it, or the archive stream throws.
        entry.setSize(data.length);
        out.putArchiveEntry(entry);
        out.write(data);
        out.closeArchiveEntry();
      }
    }
    return bytes.toByteArray();
  }

  @Test
  void topFolderTakesTargetName() throws Exception {
    File target = myDir.resolve("out").toFile();
    // The top folder "build" (the last name of "/opt/build") is replaced by the target's name
    // "out". A null mapping extracts every entry.
    RemoteDockerApplicationRuntime.extractTar(new ByteArrayInputStream(tar("build/lib/a.txt", "a", "build/b.txt", "b")), "/opt/build", target, (Map<String, String>)null);
    assertEquals("a", Files.readString(myDir.resolve("out/lib/a.txt")));
    assertEquals("b", Files.readString(myDir.resolve("out/b.txt")));
    // Only the first path element is swapped: "build/x" becomes "out/x", and "build" alone becomes
    // "out".
    assertEquals("out/x", RemoteDockerApplicationRuntime.replacePathPrefix("build/x", "out"));
    assertEquals("out", RemoteDockerApplicationRuntime.replacePathPrefix("build", "out"));
  }

  @Test
  void mappedEntriesOnlyAndNeverOutside() throws Exception {
    File target = myDir.resolve("mapped").toFile();
    // Keys are container paths and values are paths under the target. An unmapped entry is
    // skipped, and "../evil.txt" would land outside the target.
    Map<String, String> mapping = Map.of("/opt/build/keep.txt", "kept.txt", "/opt/build/evil.txt", "../evil.txt");
    RemoteDockerApplicationRuntime.extractTar(new ByteArrayInputStream(tar("build/keep.txt", "k", "build/skip.txt", "s", "build/evil.txt", "e")),
                                              "/opt/build", target, mapping);
    assertEquals("k", Files.readString(myDir.resolve("mapped/kept.txt")));
    assertFalse(Files.exists(myDir.resolve("mapped/skip.txt")));
    // Looks in the target's parent, where "../evil.txt" would have landed.
    assertFalse(Files.exists(myDir.resolve("evil.txt")));
  }
}
