// Stand-in for the Docker engine (an outside program): the tar archives its API moves (build contexts, archive copies): plain
// ustar entries, read into a folder and written from one.
package backend.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Tar {
  private Tar() { }

  /** Unpacks the archive into the folder (entries leaving it are skipped). */
  static void extract(InputStream in, Path target) throws IOException {
    byte[] header = new byte[512];
    String longName = null;
    while (readFully(in, header)) {
      if (header[0] == 0) break;
      String name = longName != null ? longName : field(header, 345, 155).isEmpty() ? field(header, 0, 100) : field(header, 345, 155) + "/" + field(header, 0, 100);
      longName = null;
      long size = Long.parseLong(field(header, 124, 12).trim().isEmpty() ? "0" : field(header, 124, 12).trim(), 8);
      char type = (char)header[156];
      byte[] data = new byte[(int)size];
      readFully(in, data);
      long padding = (512 - size % 512) % 512;
      in.skipNBytes(padding);
      if (type == 'L') { longName = new String(data, StandardCharsets.UTF_8).replace("\0", ""); continue; }
      Path path = target.resolve(name).normalize();
      if (!path.startsWith(target)) continue;
      if (type == '5') Files.createDirectories(path);
      else if (type == '0' || type == 0) {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
      }
    }
  }

  /** Packs the file or folder, named by its own name at the archive's top. */
  static byte[] pack(Path source) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    List<Path> paths;
    try (Stream<Path> walk = Files.walk(source)) {
      paths = walk.collect(Collectors.toList());
    }
    Path base = source.getParent() == null ? source : source.getParent();
    for (Path path : paths) {
      String name = base.relativize(path).toString().replace('\\', '/');
      boolean dir = Files.isDirectory(path);
      byte[] data = dir ? new byte[0] : Files.readAllBytes(path);
      writeEntry(out, dir ? name + "/" : name, data, dir);
    }
    out.write(new byte[1024]);
    return out.toByteArray();
  }

  private static void writeEntry(OutputStream out, String name, byte[] data, boolean dir) throws IOException {
    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
    if (nameBytes.length > 99) {
      writeHeader(out, "././@LongLink", nameBytes.length + 1, 'L');
      out.write(nameBytes);
      out.write(0);
      out.write(new byte[(512 - (nameBytes.length + 1) % 512) % 512]);
    }
    writeHeader(out, nameBytes.length > 99 ? name.substring(0, 99) : name, data.length, dir ? '5' : '0');
    out.write(data);
    out.write(new byte[(512 - data.length % 512) % 512]);
  }

  private static void writeHeader(OutputStream out, String name, long size, char type) throws IOException {
    byte[] header = new byte[512];
    put(header, 0, name);
    put(header, 100, type == '5' ? "0000755" : "0000644");
    put(header, 108, "0000000");
    put(header, 116, "0000000");
    put(header, 124, String.format("%011o", size));
    put(header, 136, String.format("%011o", System.currentTimeMillis() / 1000));
    header[156] = (byte)type;
    put(header, 257, "ustar");
    put(header, 263, "00");
    for (int i = 148; i < 156; i++) header[i] = ' ';
    int sum = 0;
    for (byte b : header) sum += b & 0xff;
    put(header, 148, String.format("%06o", sum));
    header[154] = 0;
    header[155] = ' ';
    out.write(header);
  }

  private static void put(byte[] header, int offset, String value) {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(bytes, 0, header, offset, bytes.length);
  }

  private static String field(byte[] header, int offset, int length) {
    int end = offset;
    while (end < offset + length && header[end] != 0) end++;
    return new String(header, offset, end - offset, StandardCharsets.UTF_8);
  }

  private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
    int read = 0;
    while (read < buffer.length) {
      int n = in.read(buffer, read, buffer.length - read);
      if (n < 0) return read > 0;
      read += n;
    }
    return true;
  }
}
