// Stand-in for the Docker engine (an outside program that commands other machines): an HTTP server on 127.0.0.1 answering the
// Engine API requests of docker-java and docker-compose. Images are built from a Dockerfile's context (FROM of a known image or
// scratch; CMD, ENTRYPOINT, ENV, WORKDIR, EXPOSE, LABEL, USER, ARG, VOLUME are recorded, COPY/ADD copy into the image's folder, RUN is
// not run); there is no registry, so a pull finds only local images and a push fails. A container runs its command as a local
// process in a folder of its own (a copy of the image's) with its environment and working folder; logs, attach, exec, wait and
// archive give what that process and folder give. Its mounts (bound folders, named volumes filled from the image when new, the
// volumes of the containers it takes volumes from, VOLUME paths of their images) stand for folders here: their container paths in
// its command, variables and working folder become those folders, as in archives. Attaching to an ended container waits for its
// next start; an attach come just after the start it was sent before gets that run's output from its beginning. Networks are
// records. Every answer comes from what was created.
package backend.engine;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

public final class DockerEngine implements AutoCloseable {
  private static final Pattern VERSION_PREFIX = Pattern.compile("^/v\\d+\\.\\d+(/.*)$");
  private static final String API_VERSION = "1.41";

  private final ServerSocket myServer;
  private final Path myDataFolder;
  private final Map<String, Image> myImages = new LinkedHashMap<>();
  private final Map<String, Container> myContainers = new LinkedHashMap<>();
  private final Map<String, Exec> myExecs = new HashMap<>();
  private final Map<String, Map<String, Object>> myNetworks = new LinkedHashMap<>();
  private final Map<String, Map<String, Object>> myVolumes = new LinkedHashMap<>();
  private final SecureRandom myRandom = new SecureRandom();
  private volatile boolean myClosed;

  /** Starts the engine on 127.0.0.1 at a free port, keeping images' and containers' folders under dataFolder. */
  public DockerEngine(Path dataFolder) throws IOException {
    myDataFolder = dataFolder;
    Files.createDirectories(dataFolder);
    myServer = new ServerSocket();
    myServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    Thread acceptor = new Thread(this::accept, "docker engine stand-in");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  /** The API URL ("tcp://127.0.0.1:PORT"), as DOCKER_HOST takes it. */
  public String getApiUrl() {
    return "tcp://127.0.0.1:" + myServer.getLocalPort();
  }

  @Override
  public void close() throws IOException {
    myClosed = true;
    myServer.close();
    synchronized (this) {
      for (Container container : myContainers.values()) if (container.process != null) end(container.process, true);
      for (Exec exec : myExecs.values()) if (exec.process != null) exec.process.destroyForcibly();
    }
  }

  /** Runs an engine until stopped: prints its API URL. */
  public static void main(String[] args) throws Exception {
    DockerEngine engine = new DockerEngine(Files.createTempDirectory("docker-engine"));
    System.out.println(engine.getApiUrl());
    Thread.currentThread().join();
  }

  private void accept() {
    while (!myClosed) {
      try {
        Socket socket = myServer.accept();
        Thread handler = new Thread(() -> serve(socket), "docker engine stand-in connection");
        handler.setDaemon(true);
        handler.start();
      }
      catch (IOException e) {
        if (!myClosed) e.printStackTrace();
      }
    }
  }

  // ---- HTTP ----

  private static final class Request {
    String method;
    String path;
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> headers = new HashMap<>();
    byte[] body = new byte[0];
    InputStream in;
    OutputStream out;
    Socket socket;

    boolean flag(String name) {
      String value = query.get(name);
      return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> json() {
      Object parsed = body.length == 0 ? null : Json.parse(new String(body, StandardCharsets.UTF_8));
      return parsed instanceof Map ? (Map<String, Object>)parsed : new LinkedHashMap<>();
    }
  }

  private static final class HttpError extends Exception {
    final int status;

    HttpError(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private void serve(Socket socket) {
    try (socket) {
      InputStream in = new BufferedInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      while (true) {
        Request request = readRequest(in);
        if (request == null) return;
        request.in = in;
        request.out = out;
        request.socket = socket;
        boolean keepOpen;
        try {
          keepOpen = handle(request);
        }
        catch (HttpError e) {
          respond(out, e.status, map("message", e.getMessage()));
          keepOpen = true;
        }
        catch (RuntimeException | IOException e) {
          respond(out, 500, map("message", String.valueOf(e)));
          keepOpen = true;
        }
        out.flush();
        if (!keepOpen) return;
      }
    }
    catch (IOException ignored) {
      // the client went away
    }
  }

  private static Request readRequest(InputStream in) throws IOException {
    String line = readLine(in);
    while (line != null && line.isEmpty()) line = readLine(in);
    if (line == null) return null;
    String[] parts = line.split(" ");
    Request request = new Request();
    request.method = parts[0];
    String target = parts[1];
    int q = target.indexOf('?');
    String path = q < 0 ? target : target.substring(0, q);
    if (q >= 0) {
      for (String pair : target.substring(q + 1).split("&")) {
        if (pair.isEmpty()) continue;
        int eq = pair.indexOf('=');
        request.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    Matcher versioned = VERSION_PREFIX.matcher(path);
    request.path = URLDecoder.decode(versioned.matches() ? versioned.group(1) : path, StandardCharsets.UTF_8);
    for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
      int colon = header.indexOf(':');
      if (colon > 0) request.headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
    }
    if ("chunked".equalsIgnoreCase(request.headers.get("transfer-encoding"))) {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for (String size; (size = readLine(in)) != null; ) {
        int length = Integer.parseInt(size.split(";")[0].trim(), 16);
        if (length == 0) {
          readLine(in);
          break;
        }
        body.write(in.readNBytes(length));
        readLine(in);
      }
      request.body = body.toByteArray();
    }
    else if (request.headers.containsKey("content-length")) {
      request.body = in.readNBytes(Integer.parseInt(request.headers.get("content-length")));
    }
    return request;
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1; ) {
      if (c == '\n') {
        byte[] bytes = line.toByteArray();
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
      }
      line.write(c);
    }
    return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
  }

  private static void respond(OutputStream out, int status, Object json) throws IOException {
    byte[] body = json == null ? new byte[0] : Json.write(json).getBytes(StandardCharsets.UTF_8);
    String head = "HTTP/1.1 " + status + " " + reason(status) + "\r\nContent-Type: application/json\r\nApi-Version: " + API_VERSION +
                  "\r\nContent-Length: " + body.length + "\r\n\r\n";
    out.write(head.getBytes(StandardCharsets.UTF_8));
    out.write(body);
  }

  private static void respondText(OutputStream out, int status, String text) throws IOException {
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    out.write(("HTTP/1.1 " + status + " " + reason(status) + "\r\nContent-Type: text/plain\r\nApi-Version: " + API_VERSION +
               "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    out.write(body);
  }

  private static void respondBytes(OutputStream out, String contentType, byte[] body) throws IOException {
    out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
    out.write(body);
  }

  private static String reason(int status) {
    switch (status) {
      case 200: return "OK";
      case 201: return "Created";
      case 204: return "No Content";
      case 304: return "Not Modified";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 404: return "Not Found";
      case 409: return "Conflict";
      default: return "Error";
    }
  }

  /** A chunked response (JSON lines or a stream); close() ends it. */
  private static final class Chunked extends OutputStream {
    private final OutputStream myOut;

    Chunked(OutputStream out, String contentType) throws IOException {
      myOut = out;
      out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nTransfer-Encoding: chunked\r\n\r\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
    }

    @Override
    public void write(int b) throws IOException {
      write(new byte[]{(byte)b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      if (len == 0) return;
      myOut.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.UTF_8));
      myOut.write(b, off, len);
      myOut.write("\r\n".getBytes(StandardCharsets.UTF_8));
      myOut.flush();
    }

    void json(Object value) throws IOException {
      write((Json.write(value) + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() throws IOException {
      myOut.write("0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
      myOut.flush();
    }
  }

  /** Starts a raw stream: switched protocols when the client asks to upgrade (hijack), else a plain body to the connection's end. */
  private static boolean startRawStream(Request request) throws IOException {
    boolean upgrade = request.headers.containsKey("upgrade");
    String head = upgrade
                  ? "HTTP/1.1 101 UPGRADED\r\nContent-Type: application/vnd.docker.raw-stream\r\nConnection: Upgrade\r\nUpgrade: tcp\r\n\r\n"
                  : "HTTP/1.1 200 OK\r\nContent-Type: application/vnd.docker.raw-stream\r\nConnection: close\r\n\r\n";
    request.out.write(head.getBytes(StandardCharsets.UTF_8));
    request.out.flush();
    return upgrade;
  }

  // ---- the API ----

  private boolean handle(Request r) throws IOException, HttpError {
    String[] p = r.path.substring(1).split("/");
    String m = r.method;
    if (r.path.equals("/_ping") && m.equals("HEAD")) {
      // the headers only: a HEAD response has no body
      r.out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nApi-Version: " + API_VERSION + "\r\nContent-Length: 2\r\n\r\n").getBytes(StandardCharsets.UTF_8));
      return true;
    }
    if (r.path.equals("/_ping")) { respondText(r.out, 200, "OK"); return true; }
    if (r.path.equals("/version")) { respond(r.out, 200, version()); return true; }
    if (r.path.equals("/info")) { respond(r.out, 200, info()); return true; }
    // Every sign-in fails in this stub, unlike Docker, which checks the credentials against the
    // registry.
    if (r.path.equals("/auth")) throw new HttpError(401, "no registry: the Docker engine stand-in signs in nowhere");
    if (r.path.equals("/build") && m.equals("POST")) { build(r); return true; }
    if (p[0].equals("images")) return images(r, p);
    if (p[0].equals("containers")) return containers(r, p);
    if (p[0].equals("exec")) return exec(r, p);
    if (p[0].equals("networks")) { records(r, p, myNetworks, "Name", "Id"); return true; }
    if (p[0].equals("volumes")) { records(r, p, myVolumes, "Name", "Name"); return true; }
    throw new HttpError(404, "page not found: " + m + " " + r.path);
  }

  private static Map<String, Object> version() {
    return map("Version", "20.10.0", "ApiVersion", API_VERSION, "MinAPIVersion", "1.12", "Os", System.getProperty("os.name").toLowerCase(),
               "Arch", System.getProperty("os.arch"), "GitCommit", "stand-in", "GoVersion", "none", "KernelVersion", System.getProperty("os.version"));
  }

  private synchronized Map<String, Object> info() {
    long running = myContainers.values().stream().filter(c -> c.running()).count();
    return map("ID", "stand-in", "Containers", myContainers.size(), "ContainersRunning", running, "ContainersStopped", myContainers.size() - running,
               "Images", myImages.size(), "Name", "docker-engine-stand-in", "ServerVersion", "20.10.0", "OperatingSystem", System.getProperty("os.name"),
               "OSType", "linux", "Architecture", System.getProperty("os.arch"), "DockerRootDir", myDataFolder.toString());
  }

  // ---- images ----

  private static final class Image {
    String id;
    String parentId = "";
    final List<String> repoTags = new ArrayList<>();
    Map<String, Object> config = new LinkedHashMap<>();
    final String created = Instant.now().toString();
    Path folder;
  }

  private synchronized Image findImage(String reference) {
    if (reference == null) return null;
    String ref = reference.startsWith("sha256:") ? reference.substring(7) : reference;
    String tagged = reference.contains(":") && reference.lastIndexOf(':') > reference.lastIndexOf('/') ? reference : reference + ":latest";
    for (Image image : myImages.values()) {
      if (image.repoTags.contains(tagged) || image.id.substring(7).startsWith(ref) && ref.length() >= 4) return image;
    }
    return null;
  }

  private Image image(String reference) throws HttpError {
    Image image = findImage(reference);
    if (image == null) throw new HttpError(404, "No such image: " + reference);
    return image;
  }

  private boolean images(Request r, String[] p) throws IOException, HttpError {
    if (p.length == 2 && p[1].equals("json") && r.method.equals("GET")) {
      List<Object> list = new ArrayList<>();
      synchronized (this) {
        for (Image image : myImages.values()) {
          // Sizes are always 0 here; Docker reports each image's size.
          list.add(map("Id", image.id, "ParentId", image.parentId, "RepoTags", new ArrayList<>(image.repoTags), "RepoDigests", new ArrayList<>(),
                       "Created", Instant.parse(image.created).getEpochSecond(), "Size", 0, "VirtualSize", 0, "SharedSize", 0,
                       "Labels", image.config.get("Labels"), "Containers", 0));
        }
      }
      respond(r.out, 200, list);
      return true;
    }
    if (p.length == 2 && p[1].equals("create") && r.method.equals("POST")) {
      String reference = r.query.get("fromImage") + (r.query.containsKey("tag") && !r.query.get("tag").isEmpty() ? ":" + r.query.get("tag") : "");
      if (findImage(reference) == null) throw new HttpError(404, "pull access denied for " + reference + ": there is no registry (Docker engine stand-in)");
      try (Chunked out = new Chunked(r.out, "application/json")) {
        out.json(map("status", "Status: Image is up to date for " + reference));
      }
      return true;
    }
    String name = String.join("/", Arrays.copyOfRange(p, 1, p.length - (p.length > 2 ? 1 : 0)));
    String action = p.length > 2 ? p[p.length - 1] : "";
    if (action.equals("json") && r.method.equals("GET")) {
      Image image = image(name);
      Map<String, Object> config = new LinkedHashMap<>(image.config);
      respond(r.out, 200, map("Id", image.id, "Parent", image.parentId, "RepoTags", image.repoTags, "RepoDigests", new ArrayList<>(),
                              "Created", image.created, "Config", config, "ContainerConfig", config, "Os", "linux",
                              "Architecture", System.getProperty("os.arch"), "Size", 0, "VirtualSize", 0,
                              "RootFS", map("Type", "layers", "Layers", new ArrayList<>())));
      return true;
    }
    if (action.equals("tag") && r.method.equals("POST")) {
      Image image = image(name);
      String tag = r.query.get("repo") + ":" + (r.query.getOrDefault("tag", "").isEmpty() ? "latest" : r.query.get("tag"));
      tagImage(image, tag);
      respond(r.out, 201, null);
      return true;
    }
    if (action.equals("push") && r.method.equals("POST")) {
      image(name + (r.query.getOrDefault("tag", "").isEmpty() ? "" : ":" + r.query.get("tag")));
      try (Chunked out = new Chunked(r.out, "application/json")) {
        out.json(map("status", "The push refers to repository [" + name + "]"));
        String error = "there is no registry to push " + name + " to (Docker engine stand-in)";
        out.json(map("error", error, "errorDetail", map("message", error)));
      }
      return true;
    }
    if (p.length >= 2 && r.method.equals("DELETE")) {
      String reference = String.join("/", Arrays.copyOfRange(p, 1, p.length));
      Image image = image(reference);
      List<Object> result = new ArrayList<>();
      synchronized (this) {
        boolean used = myContainers.values().stream().anyMatch(c -> c.image == image);
        if (used && !r.flag("force")) throw new HttpError(409, "conflict: unable to delete " + reference + " - image is being used by a container");
        for (String tag : image.repoTags) result.add(map("Untagged", tag));
        // The whole image goes here with all its tags, unlike Docker, which only removes the named
        // tag when the image has other tags.
        myImages.remove(image.id);
      }
      result.add(map("Deleted", image.id));
      respond(r.out, 200, result);
      return true;
    }
    throw new HttpError(404, "page not found: " + r.method + " " + r.path);
  }

  private synchronized void tagImage(Image image, String tag) {
    for (Image other : myImages.values()) other.repoTags.remove(tag);
    image.repoTags.add(tag);
  }

  private String newId() {
    byte[] bytes = new byte[32];
    myRandom.nextBytes(bytes);
    StringBuilder id = new StringBuilder();
    for (byte b : bytes) id.append(String.format("%02x", b));
    return id.toString();
  }

  @SuppressWarnings("unchecked")
  private void build(Request r) throws IOException {
    Path context = Files.createTempDirectory(myDataFolder, "context");
    InputStream body = new ByteArrayInputStream(r.body);
    if (r.body.length > 2 && (r.body[0] & 0xff) == 0x1f && (r.body[1] & 0xff) == 0x8b) body = new GZIPInputStream(body);
    Tar.extract(body, context);
    String dockerfileName = r.query.getOrDefault("dockerfile", "Dockerfile");
    Map<String, Object> buildArgs = r.query.containsKey("buildargs") ? (Map<String, Object>)Json.parse(r.query.get("buildargs")) : new HashMap<>();
    List<String> tags = new ArrayList<>();
    // A repeated t parameter keeps only its last value here, though one value may hold several
    // comma-separated tags; Docker takes every t given.
    for (String key : new String[]{"t"}) if (r.query.containsKey(key)) tags.addAll(Arrays.asList(r.query.get(key).split(",")));
    try (Chunked out = new Chunked(r.out, "application/json")) {
      Path dockerfile = context.resolve(dockerfileName).normalize();
      if (!Files.isRegularFile(dockerfile)) {
        out.json(map("error", "Cannot locate specified Dockerfile: " + dockerfileName, "errorDetail", map("message", "Cannot locate specified Dockerfile: " + dockerfileName)));
        return;
      }
      List<String> instructions = instructions(Files.readString(dockerfile));
      Image image = new Image();
      Map<String, String> args = new HashMap<>();
      buildArgs.forEach((k, v) -> args.put(k, String.valueOf(v)));
      int step = 0;
      for (String instruction : instructions) {
        step++;
        out.json(map("stream", "Step " + step + "/" + instructions.size() + " : " + instruction + "\n"));
        String[] parts = instruction.split("\\s+", 2);
        String keyword = parts[0].toUpperCase();
        // CMD and ENTRYPOINT are stored as written: the container's shell expands their variables
        String rest = parts.length < 2 ? "" : keyword.matches("CMD|ENTRYPOINT") ? parts[1].trim() : substitute(parts[1].trim(), args, image);
        String error = applyInstruction(image, keyword, rest, context, args);
        if (error != null) {
          out.json(map("error", error, "errorDetail", map("message", error)));
          return;
        }
        if (keyword.equals("RUN")) out.json(map("stream", " ---> RUN is not run by the Docker engine stand-in\n"));
      }
      if (image.folder == null) image.folder = Files.createTempDirectory(myDataFolder, "image");
      image.id = "sha256:" + newId();
      synchronized (this) {
        myImages.put(image.id, image);
      }
      for (String tag : tags) tagImage(image, tag.contains(":") && tag.lastIndexOf(':') > tag.lastIndexOf('/') ? tag : tag + ":latest");
      out.json(map("aux", map("ID", image.id)));
      out.json(map("stream", "Successfully built " + image.id.substring(7, 19) + "\n"));
      for (String tag : image.repoTags) out.json(map("stream", "Successfully tagged " + tag + "\n"));
    }
  }

  private static List<String> instructions(String dockerfile) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    for (String line : dockerfile.split("\r?\n")) {
      String trimmed = line.trim();
      if (current.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("#"))) continue;
      if (trimmed.endsWith("\\")) {
        current.append(trimmed, 0, trimmed.length() - 1).append(' ');
        continue;
      }
      current.append(trimmed);
      result.add(current.toString());
      current.setLength(0);
    }
    if (current.length() > 0) result.add(current.toString().trim());
    return result;
  }

  private static String substitute(String text, Map<String, String> args, Image image) {
    Matcher matcher = Pattern.compile("\\$\\{?([A-Za-z_][A-Za-z0-9_]*)}?").matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String name = matcher.group(1);
      String value = args.get(name);
      if (value == null) value = envOf(image.config).get(name);
      matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  @SuppressWarnings("unchecked")
  private static Map<String, String> envOf(Map<String, Object> config) {
    Map<String, String> env = new LinkedHashMap<>();
    Object list = config.get("Env");
    if (list instanceof List) for (Object entry : (List<Object>)list) {
      String[] kv = String.valueOf(entry).split("=", 2);
      env.put(kv[0], kv.length > 1 ? kv[1] : "");
    }
    return env;
  }

  @SuppressWarnings("unchecked")
  private String applyInstruction(Image image, String keyword, String rest, Path context, Map<String, String> args) throws IOException {
    switch (keyword) {
      case "FROM": {
        String base = rest.split("\\s+")[0];
        if (base.equals("scratch")) {
          image.folder = Files.createTempDirectory(myDataFolder, "image");
          return null;
        }
        Image parent = findImage(base);
        if (parent == null) return "pull access denied for " + base + ": there is no registry (Docker engine stand-in)";
        image.parentId = parent.id;
        image.config = (Map<String, Object>)Json.parse(Json.write(parent.config));
        image.folder = Files.createTempDirectory(myDataFolder, "image");
        copyFolder(parent.folder, image.folder);
        return null;
      }
      case "CMD": image.config.put("Cmd", command(rest)); return null;
      case "ENTRYPOINT": image.config.put("Entrypoint", command(rest)); return null;
      case "WORKDIR": {
        if (image.folder == null) image.folder = Files.createTempDirectory(myDataFolder, "image");
        image.config.put("WorkingDir", rest);
        Files.createDirectories(containerPath(image.folder, rest));
        return null;
      }
      // Recorded only: processes run as this machine's user, unlike Docker, which runs them as
      // this user.
      case "USER": image.config.put("User", rest); return null;
      case "VOLUME": {
        Map<String, Object> volumes = image.config.get("Volumes") instanceof Map ? (Map<String, Object>)image.config.get("Volumes") : new LinkedHashMap<>();
        for (Object path : rest.startsWith("[") ? (List<Object>)Json.parse(rest) : Arrays.asList(rest.split("\\s+"))) volumes.put(String.valueOf(path), new LinkedHashMap<>());
        image.config.put("Volumes", volumes);
        return null;
      }
      case "ARG": {
        String[] kv = rest.split("=", 2);
        args.putIfAbsent(kv[0], kv.length > 1 ? unquote(kv[1]) : "");
        return null;
      }
      case "ENV": {
        Map<String, String> env = envOf(image.config);
        env.putAll(pairs(rest));
        List<Object> list = new ArrayList<>();
        env.forEach((k, v) -> list.add(k + "=" + v));
        image.config.put("Env", list);
        return null;
      }
      case "LABEL": {
        Map<String, Object> labels = image.config.get("Labels") instanceof Map ? (Map<String, Object>)image.config.get("Labels") : new LinkedHashMap<>();
        labels.putAll(pairs(rest));
        image.config.put("Labels", labels);
        return null;
      }
      case "EXPOSE": {
        Map<String, Object> ports = image.config.get("ExposedPorts") instanceof Map ? (Map<String, Object>)image.config.get("ExposedPorts") : new LinkedHashMap<>();
        for (String port : rest.split("\\s+")) ports.put(port.contains("/") ? port : port + "/tcp", new LinkedHashMap<>());
        image.config.put("ExposedPorts", ports);
        return null;
      }
      case "COPY":
      // ADD copies a local archive as is and takes no URL, unlike Docker, which unpacks local tar
      // archives and downloads URLs.
      case "ADD": {
        List<String> words = new ArrayList<>(Arrays.asList(rest.split("\\s+")));
        // Flags such as --from or --chown are dropped, so COPY --from copies from the build
        // context here instead of from another stage.
        words.removeIf(w -> w.startsWith("--"));
        if (words.size() < 2) return keyword + " needs a source and a destination";
        if (image.folder == null) image.folder = Files.createTempDirectory(myDataFolder, "image");
        String destination = words.get(words.size() - 1);
        String workDir = String.valueOf(image.config.getOrDefault("WorkingDir", "/"));
        Path target = containerPath(image.folder, destination.startsWith("/") ? destination : workDir + "/" + destination);
        for (String source : words.subList(0, words.size() - 1)) {
          Path from = context.resolve(source).normalize();
          if (!from.startsWith(context) || !Files.exists(from)) return keyword + " failed: file not found in build context: " + source;
          if (Files.isDirectory(from)) copyFolder(from, target);
          else {
            boolean intoFolder = destination.endsWith("/") || destination.equals(".") || words.size() > 2 || Files.isDirectory(target);
            Path to = intoFolder ? target.resolve(from.getFileName().toString()) : target;
            Files.createDirectories(to.getParent());
            Files.copy(from, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
          }
        }
        return null;
      }
      default: return null;
    }
  }

  private static Map<String, String> pairs(String text) {
    Map<String, String> result = new LinkedHashMap<>();
    if (!text.contains("=")) {
      String[] kv = text.split("\\s+", 2);
      result.put(kv[0], kv.length > 1 ? unquote(kv[1]) : "");
      return result;
    }
    Matcher matcher = Pattern.compile("([^\\s=]+)=(\"(?:[^\"\\\\]|\\\\.)*\"|\\S*)").matcher(text);
    while (matcher.find()) result.put(unquote(matcher.group(1)), unquote(matcher.group(2)));
    return result;
  }

  private static String unquote(String s) {
    return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1).replace("\\\"", "\"") : s;
  }

  /** A JSON array form is taken as is; a shell form runs with /bin/sh -c. */
  @SuppressWarnings("unchecked")
  private static List<Object> command(String text) {
    if (text.startsWith("[")) return (List<Object>)Json.parse(text);
    return new ArrayList<>(Arrays.asList("/bin/sh", "-c", text));
  }

  /** The host path of a path in a container's (or image's) folder. */
  private static Path containerPath(Path root, String path) {
    Path result = root.resolve(path.replaceFirst("^/+", "")).normalize();
    return result.startsWith(root) ? result : root;
  }

  private static void copyFolder(Path from, Path to) throws IOException {
    if (from == null || !Files.exists(from)) return;
    try (Stream<Path> walk = Files.walk(from)) {
      for (Path source : (Iterable<Path>)walk::iterator) {
        Path target = to.resolve(from.relativize(source).toString());
        if (Files.isDirectory(source)) Files.createDirectories(target);
        else {
          Files.createDirectories(target.getParent());
          Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  // ---- containers ----

  private static final class Frame {
    final int stream;
    final byte[] data;

    Frame(int stream, byte[] data) {
      this.stream = stream;
      this.data = data;
    }
  }

  private final class Container {
    String id;
    String name;
    Image image;
    String imageReference;
    Map<String, Object> config;
    Map<String, Object> hostConfig;
    final Map<String, Object> networks = new LinkedHashMap<>();
    final String created = Instant.now().toString();
    String startedAt = "0001-01-01T00:00:00Z";
    String finishedAt = "0001-01-01T00:00:00Z";
    Instant finished;
    /** The last start, where its output begins in the log, whether an attach is there for that run, and one waits for the next. */
    Instant started;
    int runStart;
    boolean attached;
    boolean attachPending;
    Process process;
    Integer exitCode;
    Path folder;
    /** Container paths and the folders here they stand for (volumes, bound folders). */
    final Map<String, Path> mounts = new LinkedHashMap<>();
    final List<Frame> log = new ArrayList<>();

    boolean running() {
      return process != null && exitCode == null;
    }

    /** Running, or created and not started yet: a followed stream waits for its output. */
    boolean mayWrite() {
      return exitCode == null;
    }

    String state() {
      return running() ? "running" : exitCode != null ? "exited" : "created";
    }

    String status() {
      // Always counted in seconds here; Docker words longer times in minutes, hours or days.
      if (running()) return "Up " + Math.max(1, Instant.now().getEpochSecond() - Instant.parse(startedAt).getEpochSecond()) + " seconds";
      if (exitCode != null) return "Exited (" + exitCode + ") " + Math.max(1, Instant.now().getEpochSecond() - finished.getEpochSecond()) + " seconds ago";
      return "Created";
    }

    @SuppressWarnings("unchecked")
    Map<String, String> labels() {
      return config.get("Labels") instanceof Map ? (Map<String, String>)config.get("Labels") : new LinkedHashMap<>();
    }

    boolean tty() {
      return Boolean.TRUE.equals(config.get("Tty"));
    }

    List<String> commandLine() {
      List<String> result = new ArrayList<>();
      for (Object word : words(config.get("Entrypoint"))) result.add(String.valueOf(word));
      for (Object word : words(config.get("Cmd"))) result.add(String.valueOf(word));
      return result;
    }

    Path workDir() throws IOException {
      Path dir = resolve(this, String.valueOf(config.getOrDefault("WorkingDir", "/")));
      Files.createDirectories(dir);
      return dir;
    }
  }

  @SuppressWarnings("unchecked")
  private static List<Object> words(Object value) {
    if (value instanceof List) return (List<Object>)value;
    if (value instanceof String && !((String)value).isEmpty()) return new ArrayList<>(Arrays.asList("/bin/sh", "-c", value));
    return new ArrayList<>();
  }

  private synchronized Container container(String idOrName) throws HttpError {
    for (Container c : myContainers.values()) {
      if (c.id.equals(idOrName) || c.name.equals(idOrName) || c.name.equals(idOrName.replaceFirst("^/", "")) ||
          idOrName.length() >= 4 && c.id.startsWith(idOrName)) {
        return c;
      }
    }
    throw new HttpError(404, "No such container: " + idOrName);
  }

  @SuppressWarnings("unchecked")
  private boolean containers(Request r, String[] p) throws IOException, HttpError {
    if (p.length == 2 && p[1].equals("json") && r.method.equals("GET")) {
      Map<String, List<String>> filters = filters(r.query.get("filters"));
      List<Object> list = new ArrayList<>();
      synchronized (this) {
        for (Container c : myContainers.values()) {
          if (!r.flag("all") && !c.running()) continue;
          if (!matches(c, filters)) continue;
          // Mounts always comes empty here, even for a container with mounts; Docker lists them.
          list.add(map("Id", c.id, "Names", List.of("/" + c.name), "Image", c.imageReference, "ImageID", c.image.id,
                       "Command", String.join(" ", c.commandLine()), "Created", Instant.parse(c.created).getEpochSecond(),
                       "State", c.state(), "Status", c.status(), "Labels", c.labels(), "Ports", portList(c), "Mounts", new ArrayList<>(),
                       "HostConfig", map("NetworkMode", c.hostConfig.getOrDefault("NetworkMode", "default")),
                       "NetworkSettings", map("Networks", c.networks)));
        }
      }
      respond(r.out, 200, list);
      return true;
    }
    if (p.length == 2 && p[1].equals("create") && r.method.equals("POST")) {
      Map<String, Object> body = r.json();
      String reference = String.valueOf(body.get("Image"));
      Image image = image(reference);
      Container c = new Container();
      c.id = newId();
      String name = r.query.get("name");
      c.name = name == null || name.isEmpty() ? "container_" + c.id.substring(0, 8) : name.replaceFirst("^/", "");
      c.image = image;
      c.imageReference = reference;
      Map<String, Object> config = (Map<String, Object>)Json.parse(Json.write(image.config));
      for (String key : new String[]{"Cmd", "Entrypoint", "WorkingDir", "User", "Tty", "OpenStdin", "AttachStdin", "AttachStdout",
        "AttachStderr", "StdinOnce", "Hostname", "Domainname"}) {
        if (body.get(key) != null) config.put(key, body.get(key));
      }
      if (body.get("Entrypoint") != null && body.get("Cmd") == null) config.remove("Cmd");
      Map<String, String> env = envOf(config);
      env.putAll(envOf(body));
      List<Object> envList = new ArrayList<>();
      env.forEach((k, v) -> envList.add(k + "=" + v));
      config.put("Env", envList);
      Map<String, Object> labels = config.get("Labels") instanceof Map ? (Map<String, Object>)config.get("Labels") : new LinkedHashMap<>();
      if (body.get("Labels") instanceof Map) labels.putAll((Map<String, Object>)body.get("Labels"));
      config.put("Labels", labels);
      Map<String, Object> exposed = config.get("ExposedPorts") instanceof Map ? (Map<String, Object>)config.get("ExposedPorts") : new LinkedHashMap<>();
      if (body.get("ExposedPorts") instanceof Map) exposed.putAll((Map<String, Object>)body.get("ExposedPorts"));
      config.put("ExposedPorts", exposed);
      config.put("Image", reference);
      c.config = config;
      c.hostConfig = body.get("HostConfig") instanceof Map ? (Map<String, Object>)body.get("HostConfig") : new LinkedHashMap<>();
      if (body.get("NetworkingConfig") instanceof Map && ((Map<String, Object>)body.get("NetworkingConfig")).get("EndpointsConfig") instanceof Map) {
        ((Map<String, Object>)((Map<String, Object>)body.get("NetworkingConfig")).get("EndpointsConfig")).forEach((net, endpoint) -> c.networks.put(net, endpoint));
      }
      c.folder = Files.createTempDirectory(myDataFolder, "container");
      copyFolder(image.folder, c.folder);
      mount(c);
      synchronized (this) {
        for (Container other : myContainers.values()) {
          if (other.name.equals(c.name)) throw new HttpError(409, "Conflict. The container name \"/" + c.name + "\" is already in use by container \"" + other.id + "\"");
        }
        myContainers.put(c.id, c);
      }
      respond(r.out, 201, map("Id", c.id, "Warnings", new ArrayList<>()));
      return true;
    }
    if (p.length < 2) throw new HttpError(404, "page not found: " + r.path);
    Container c = container(p[1]);
    String action = p.length > 2 ? p[2] : "";
    switch (r.method + " " + action) {
      case "GET json": respond(r.out, 200, inspect(c)); return true;
      case "POST start": {
        synchronized (this) {
          if (c.running()) { respond(r.out, 304, null); return true; }
        }
        startContainer(c);
        respond(r.out, 204, null);
        return true;
      }
      // The stop timeout t is ignored: stop waits for the process however long it takes, where
      // Docker kills it once the timeout runs out.
      case "POST stop":
      case "POST kill": {
        synchronized (this) {
          if (!c.running()) {
            if (action.equals("stop")) { respond(r.out, 304, null); return true; }
            throw new HttpError(409, "Container " + c.id + " is not running");
          }
        }
        end(c.process, !action.equals("stop"));
        waitFor(c);
        respond(r.out, 204, null);
        return true;
      }
      case "POST restart": {
        if (c.running()) {
          end(c.process, false);
          waitFor(c);
        }
        startContainer(c);
        respond(r.out, 204, null);
        return true;
      }
      case "POST wait": {
        // the headers go first: a client (the docker CLI) starts the container only once it has them
        Chunked out = new Chunked(r.out, "application/json");
        Instant finishedBefore;
        synchronized (this) {
          finishedBefore = c.finished;
        }
        if ("next-exit".equals(r.query.get("condition"))) waitForNextExit(c, finishedBefore);
        else waitFor(c);
        out.json(map("StatusCode", c.exitCode, "Error", null));
        out.close();
        return true;
      }
      // The v parameter is ignored here; Docker removes the container's anonymous volumes with it.
      case "DELETE ": {
        if (c.running()) {
          if (!r.flag("force")) throw new HttpError(409, "You cannot remove a running container " + c.id + ". Stop the container before attempting removal or force remove");
          end(c.process, true);
          waitFor(c);
        }
        synchronized (this) {
          myContainers.remove(c.id);
        }
        respond(r.out, 204, null);
        return true;
      }
      // tail, since, until and timestamps are ignored: the whole log is sent, without timestamps.
      case "GET logs": {
        boolean stdout = r.flag("stdout"), stderr = r.flag("stderr");
        Chunked out = new Chunked(r.out, c.tty() ? "application/vnd.docker.raw-stream" : "application/vnd.docker.multiplexed-stream");
        stream(c, 0, r.flag("follow"), stdout, stderr, out);
        out.close();
        return true;
      }
      case "POST attach": {
        // a container that has ended is attached to from its next start; an attach sent before a start but come just after it
        // (a real start takes longer than an attach) gets that run's output from its beginning
        boolean restarting = r.flag("stream") && !c.mayWrite();
        int from;
        Instant since;
        synchronized (this) {
          since = c.started;
          boolean late = !c.attached && c.started != null && c.started.isAfter(Instant.now().minusSeconds(5));
          from = r.flag("logs") ? 0 : late ? c.runStart : c.log.size();
          if (late || c.running()) c.attached = true;
          else c.attachPending = true;
          restarting &= !late;
        }
        boolean upgraded = startRawStream(r);
        if (restarting) waitForStart(c, since);
        if (r.flag("stdin") && upgraded) pumpStdin(r.in, c);
        stream(c, from, r.flag("stream"), r.flag("stdout"), r.flag("stderr"), r.out);
        r.out.flush();
        if (upgraded) r.socket.shutdownOutput();
        return false;
      }
      case "POST exec": {
        Exec exec = new Exec();
        exec.id = newId();
        exec.container = c;
        exec.config = r.json();
        synchronized (this) {
          myExecs.put(exec.id, exec);
        }
        respond(r.out, 201, map("Id", exec.id));
        return true;
      }
      case "GET top": {
        List<Object> processes = new ArrayList<>();
        // Only the container's first process and two columns, unlike Docker, which lists all of
        // its processes with the ps columns.
        if (c.running()) processes.add(List.of(String.valueOf(c.process.pid()), String.join(" ", c.commandLine())));
        respond(r.out, 200, map("Titles", List.of("PID", "CMD"), "Processes", processes));
        return true;
      }
      case "GET archive": {
        String requested = r.query.getOrDefault("path", "/");
        Path path = resolve(c, requested);
        // the container's processes run here: what is neither in its folder nor mounted is this machine's
        if (!Files.exists(path) && Files.exists(Path.of(requested))) path = Path.of(requested);
        if (!Files.exists(path)) throw new HttpError(404, "Could not find the file " + r.query.get("path") + " in container " + c.id);
        // Sent without the X-Docker-Container-Path-Stat header that Docker adds with the path's
        // stat.
        respondBytes(r.out, "application/x-tar", Tar.pack(path));
        return true;
      }
      case "PUT archive": {
        Path path = resolve(c, r.query.getOrDefault("path", "/"));
        if (!Files.isDirectory(path)) throw new HttpError(404, "Could not find the folder " + r.query.get("path") + " in container " + c.id);
        InputStream body = new ByteArrayInputStream(r.body);
        if (r.body.length > 2 && (r.body[0] & 0xff) == 0x1f && (r.body[1] & 0xff) == 0x8b) body = new GZIPInputStream(body);
        Tar.extract(body, path);
        respond(r.out, 200, null);
        return true;
      }
      default: throw new HttpError(404, "page not found: " + r.method + " " + r.path);
    }
  }

  private Map<String, Object> inspect(Container c) {
    List<String> line = c.commandLine();
    return map("Id", c.id, "Name", "/" + c.name, "Created", c.created, "Path", line.isEmpty() ? "" : line.get(0),
               "Args", line.isEmpty() ? new ArrayList<>() : line.subList(1, line.size()),
               "State", map("Status", c.state(), "Running", c.running(), "Paused", false, "Restarting", false, "OOMKilled", false,
                            "Dead", false, "Pid", c.running() ? c.process.pid() : 0, "ExitCode", c.exitCode == null ? 0 : c.exitCode,
                            "Error", "", "StartedAt", c.startedAt, "FinishedAt", c.finishedAt),
               "Image", c.image.id, "Config", c.config, "HostConfig", c.hostConfig, "Mounts", new ArrayList<>(),
               "NetworkSettings", map("Ports", ports(c), "Networks", c.networks, "IPAddress", "127.0.0.1"));
  }

  @SuppressWarnings("unchecked")
  private static Object ports(Container c) {
    return c.hostConfig.get("PortBindings") instanceof Map ? c.hostConfig.get("PortBindings") : new LinkedHashMap<>();
  }

  /** The published ports as a container list gives them: each binding's container port and type, host address and port. */
  @SuppressWarnings("unchecked")
  private static List<Object> portList(Container c) {
    List<Object> result = new ArrayList<>();
    ((Map<String, Object>)ports(c)).forEach((port, bindings) -> {
      String[] portAndType = port.split("/");
      if (bindings instanceof List) for (Object binding : (List<Object>)bindings) {
        Map<String, Object> b = binding instanceof Map ? (Map<String, Object>)binding : new HashMap<>();
        Object hostPort = b.get("HostPort");
        result.add(map("IP", b.getOrDefault("HostIp", ""), "PrivatePort", Integer.parseInt(portAndType[0]),
                       "PublicPort", hostPort == null || String.valueOf(hostPort).isEmpty() ? null : Integer.parseInt(String.valueOf(hostPort)),
                       "Type", portAndType.length > 1 ? portAndType[1] : "tcp"));
      }
    });
    return result;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, List<String>> filters(String text) {
    Map<String, List<String>> result = new HashMap<>();
    if (text == null || text.isEmpty()) return result;
    Object parsed = Json.parse(text);
    if (!(parsed instanceof Map)) return result;
    ((Map<String, Object>)parsed).forEach((key, value) -> {
      List<String> values = new ArrayList<>();
      if (value instanceof List) for (Object v : (List<Object>)value) values.add(String.valueOf(v));
      else if (value instanceof Map) values.addAll(((Map<String, Object>)value).keySet());
      result.put(key, values);
    });
    return result;
  }

  /**
   * Only label, name, id and status filter here; Docker's other filters, such as ancestor or
   * network, are ignored.
   */
  private static boolean matches(Container c, Map<String, List<String>> filters) {
    for (Map.Entry<String, List<String>> filter : filters.entrySet()) {
      for (String value : filter.getValue()) {
        switch (filter.getKey()) {
          case "label": {
            String[] kv = value.split("=", 2);
            if (!c.labels().containsKey(kv[0]) || kv.length > 1 && !kv[1].equals(c.labels().get(kv[0]))) return false;
            break;
          }
          case "name": if (!c.name.contains(value.replaceFirst("^/", ""))) return false; break;
          case "id": if (!c.id.startsWith(value)) return false; break;
          case "status": if (!c.state().equals(value)) return false; break;
          default: break;
        }
      }
    }
    return true;
  }

  // ---- mounts: the container paths of volumes and bound folders stand for folders here ----

  /**
   * The container's mounts: bound folders of this machine ("HOST:PATH"), named volumes ("NAME:PATH", a new one filled with what the
   * image holds there), and the mounts of the containers its volumes come from, with the volumes their images declare (in their
   * folders).
   */
  @SuppressWarnings("unchecked")
  private void mount(Container c) throws IOException, HttpError {
    if (c.hostConfig.get("Binds") instanceof List) {
      for (Object bind : (List<Object>)c.hostConfig.get("Binds")) {
        String[] parts = String.valueOf(bind).split(":");
        if (parts.length < 2) continue;
        c.mounts.put(parts[1], parts[0].startsWith("/") ? Path.of(parts[0]) : volume(parts[0], c.image, parts[1]));
      }
    }
    if (c.hostConfig.get("VolumesFrom") instanceof List) {
      for (Object from : (List<Object>)c.hostConfig.get("VolumesFrom")) {
        Container source = container(String.valueOf(from).split(":")[0]);
        source.mounts.forEach(c.mounts::putIfAbsent);
        if (source.config.get("Volumes") instanceof Map) {
          for (String path : ((Map<String, Object>)source.config.get("Volumes")).keySet()) c.mounts.putIfAbsent(path, containerPath(source.folder, path));
        }
      }
    }
  }

  /** The folder of the named volume (made, and filled from the image's path, when new). */
  private Path volume(String name, Image image, String path) throws IOException {
    Path folder = myDataFolder.resolve("volumes").resolve(name);
    synchronized (this) {
      if (myVolumes.values().stream().noneMatch(v -> name.equals(v.get("Name")))) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("Name", name);
        record.put("Driver", "local");
        record.put("Labels", new LinkedHashMap<>());
        record.put("Mountpoint", folder.toString());
        myVolumes.put(name, record);
      }
    }
    if (!Files.isDirectory(folder)) {
      Files.createDirectories(folder);
      copyFolder(image.folder == null ? null : containerPath(image.folder, path), folder);
    }
    return folder;
  }

  /** The folder here of a container path: under a mount, the mount's; else in the container's folder. */
  private static Path resolve(Container c, String path) {
    String mount = mountOf(c, path);
    if (mount == null) return containerPath(c.folder, path);
    String rest = path.substring(mount.length()).replaceFirst("^/+", "");
    return rest.isEmpty() ? c.mounts.get(mount) : c.mounts.get(mount).resolve(rest);
  }

  private static String mountOf(Container c, String path) {
    String found = null;
    for (String mount : c.mounts.keySet()) {
      if ((path.equals(mount) || path.startsWith(mount.endsWith("/") ? mount : mount + "/")) && (found == null || mount.length() > found.length())) {
        found = mount;
      }
    }
    return found;
  }

  /** A word of a command or a variable's value with the container paths of its mounts (at its start, after "=" or ":") as here. */
  private static String translate(Container c, String text) {
    if (text == null || c.mounts.isEmpty()) return text;
    List<String> mounts = new ArrayList<>(c.mounts.keySet());
    mounts.sort((a, b) -> b.length() - a.length());
    StringBuilder alternatives = new StringBuilder();
    for (String mount : mounts) alternatives.append(alternatives.length() == 0 ? "" : "|").append(Pattern.quote(mount));
    Matcher matcher = Pattern.compile("(?<![^=:])(" + alternatives + ")(?=$|[/:])").matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) matcher.appendReplacement(result, Matcher.quoteReplacement(c.mounts.get(matcher.group(1)).toString()));
    matcher.appendTail(result);
    return result.toString();
  }

  /** Starts the container's command as a local process; its output becomes the container's log. */
  private void startContainer(Container c) throws IOException, HttpError {
    List<String> line = new ArrayList<>();
    for (String word : c.commandLine()) line.add(translate(c, word));
    if (line.isEmpty()) throw new HttpError(400, "No command specified");
    ProcessBuilder builder = new ProcessBuilder(line).directory(c.workDir().toFile());
    envOf(c.config).forEach((name, value) -> builder.environment().put(name, translate(c, value)));
    Process process;
    try {
      process = builder.start();
    }
    catch (IOException e) {
      synchronized (this) {
        c.exitCode = 127;
        c.finished = Instant.now();
        c.finishedAt = c.finished.toString();
      }
      throw new HttpError(400, "OCI runtime create failed: exec: \"" + line.get(0) + "\": " + e.getMessage());
    }
    synchronized (this) {
      c.process = process;
      c.exitCode = null;
      c.started = Instant.now();
      c.runStart = c.log.size();
      c.attached = c.attachPending;
      c.attachPending = false;
      c.startedAt = c.started.toString();
    }
    if (!Boolean.TRUE.equals(c.config.get("OpenStdin"))) process.getOutputStream().close();
    Thread out = reader(c, process.getInputStream(), 1);
    Thread err = reader(c, process.getErrorStream(), 2);
    Thread waiter = new Thread(() -> {
      try {
        int code = process.waitFor();
        out.join();
        err.join();
        synchronized (this) {
          c.exitCode = code;
          c.finished = Instant.now();
          c.finishedAt = c.finished.toString();
        }
        synchronized (c) {
          c.notifyAll();
        }
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }, "container " + c.name);
    waiter.setDaemon(true);
    waiter.start();
  }

  /** Ends a container's process with the processes it started (a container's processes end with it): asked to (stop), or at once. */
  private static void end(Process process, boolean force) {
    process.descendants().forEach(force ? ProcessHandle::destroyForcibly : ProcessHandle::destroy);
    if (force) process.destroyForcibly();
    else process.destroy();
  }

  private static Thread reader(Container c, InputStream in, int stream) {
    Thread thread = new Thread(() -> {
      byte[] buffer = new byte[8192];
      try {
        for (int n; (n = in.read(buffer)) > 0; ) {
          synchronized (c) {
            c.log.add(new Frame(stream, Arrays.copyOf(buffer, n)));
            c.notifyAll();
          }
        }
      }
      catch (IOException ignored) {
        // the process ended
      }
    }, "container output " + c.name);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  private void waitFor(Container c) {
    synchronized (c) {
      while (c.mayWrite()) {
        try {
          c.wait(100);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  /** Waits until the container starts again (after the start it had when asked). */
  private void waitForStart(Container c, Instant since) {
    while (!myClosed) {
      synchronized (this) {
        if (c.started != since) return;
      }
      try {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Waits until the container ends after the end it had (if any) when asked. */
  private void waitForNextExit(Container c, Instant finishedBefore) {
    synchronized (c) {
      while (!myClosed && Objects.equals(c.finished, finishedBefore)) {
        try {
          c.wait(100);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  /** Writes the log's frames from the index (multiplexed unless the container has a terminal), then, following, what comes. */
  private static void stream(Container c, int from, boolean follow, boolean stdout, boolean stderr, OutputStream out) throws IOException {
    int next = from;
    while (true) {
      List<Frame> frames;
      boolean ended;
      synchronized (c) {
        while (follow && next >= c.log.size() && c.mayWrite()) {
          try {
            c.wait(200);
          }
          catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
          }
        }
        frames = new ArrayList<>(c.log.subList(next, c.log.size()));
        next = c.log.size();
        ended = !follow || !c.mayWrite();
      }
      for (Frame frame : frames) {
        if (frame.stream == 1 && !stdout || frame.stream == 2 && !stderr) continue;
        writeFrame(out, c.tty() ? 0 : frame.stream, frame.data);
      }
      out.flush();
      if (ended) {
        synchronized (c) {
          if (next >= c.log.size()) return;
        }
      }
    }
  }

  private static void writeFrame(OutputStream out, int stream, byte[] data) throws IOException {
    if (stream != 0) {
      out.write(new byte[]{(byte)stream, 0, 0, 0, (byte)(data.length >>> 24), (byte)(data.length >>> 16), (byte)(data.length >>> 8), (byte)data.length});
    }
    out.write(data);
  }

  private static void pumpStdin(InputStream in, Container c) {
    Thread pump = new Thread(() -> {
      byte[] buffer = new byte[4096];
      try {
        OutputStream stdin = c.process == null ? null : c.process.getOutputStream();
        for (int n; (n = in.read(buffer)) > 0; ) {
          if (stdin == null && c.process != null) stdin = c.process.getOutputStream();
          if (stdin != null) {
            stdin.write(buffer, 0, n);
            stdin.flush();
          }
        }
      }
      catch (IOException ignored) {
        // the client or the process closed
      }
    }, "container input " + c.name);
    pump.setDaemon(true);
    pump.start();
  }

  // ---- exec ----

  private static final class Exec {
    String id;
    Container container;
    Map<String, Object> config;
    Process process;
    Integer exitCode;
  }

  private boolean exec(Request r, String[] p) throws IOException, HttpError {
    Exec exec;
    synchronized (this) {
      exec = p.length > 1 ? myExecs.get(p[1]) : null;
    }
    if (exec == null) throw new HttpError(404, "No such exec instance: " + (p.length > 1 ? p[1] : ""));
    String action = p.length > 2 ? p[2] : "";
    if (action.equals("json") && r.method.equals("GET")) {
      respond(r.out, 200, map("ID", exec.id, "Running", exec.process != null && exec.exitCode == null, "ExitCode", exec.exitCode,
                              "ContainerID", exec.container.id, "ProcessConfig", map("entrypoint", "", "arguments", exec.config.get("Cmd"))));
      return true;
    }
    if (!action.equals("start") || !r.method.equals("POST")) throw new HttpError(404, "page not found: " + r.path);
    if (!exec.container.running()) throw new HttpError(409, "Container " + exec.container.id + " is not running");
    List<String> line = new ArrayList<>();
    for (Object word : words(exec.config.get("Cmd"))) line.add(translate(exec.container, String.valueOf(word)));
    ProcessBuilder builder = new ProcessBuilder(line);
    Object workDir = exec.config.get("WorkingDir");
    builder.directory((workDir == null || String.valueOf(workDir).isEmpty() ? exec.container.workDir() : resolve(exec.container, String.valueOf(workDir))).toFile());
    envOf(exec.container.config).forEach((name, value) -> builder.environment().put(name, translate(exec.container, value)));
    envOf(exec.config).forEach((name, value) -> builder.environment().put(name, translate(exec.container, value)));
    boolean tty = Boolean.TRUE.equals(exec.config.get("Tty"));
    if (tty) builder.redirectErrorStream(true);
    try {
      exec.process = builder.start();
    }
    catch (IOException e) {
      throw new HttpError(400, "OCI runtime exec failed: exec: \"" + line.get(0) + "\": " + e.getMessage());
    }
    boolean detach = Boolean.TRUE.equals(r.json().get("Detach"));
    if (detach) {
      exec.process.getOutputStream().close();
      respond(r.out, 200, null);
      new Thread(() -> finishExec(exec)).start();
      return true;
    }
    boolean upgraded = startRawStream(r);
    if (upgraded && Boolean.TRUE.equals(exec.config.get("AttachStdin"))) {
      Process process = exec.process;
      Thread pump = new Thread(() -> {
        try {
          r.in.transferTo(process.getOutputStream());
        }
        catch (IOException ignored) {
          // closed
        }
      });
      pump.setDaemon(true);
      pump.start();
    }
    else {
      exec.process.getOutputStream().close();
    }
    Object lock = new Object();
    Thread err = tty ? null : new Thread(() -> copyFrames(exec.process.getErrorStream(), 2, r.out, lock));
    if (err != null) err.start();
    copyFrames(exec.process.getInputStream(), tty ? 0 : 1, r.out, lock);
    try {
      if (err != null) err.join();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    finishExec(exec);
    if (upgraded) r.socket.shutdownOutput();
    return false;
  }

  private static void finishExec(Exec exec) {
    try {
      exec.exitCode = exec.process.waitFor();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private static void copyFrames(InputStream in, int stream, OutputStream out, Object lock) {
    byte[] buffer = new byte[8192];
    try {
      for (int n; (n = in.read(buffer)) > 0; ) {
        synchronized (lock) {
          writeFrame(out, stream, Arrays.copyOf(buffer, n));
          out.flush();
        }
      }
    }
    catch (IOException ignored) {
      // the client or the process closed
    }
  }

  // ---- networks and volumes: records ----

  @SuppressWarnings("unchecked")
  private void records(Request r, String[] p, Map<String, Map<String, Object>> records, String nameKey, String idKey) throws IOException, HttpError {
    boolean volumes = p[0].equals("volumes");
    if (p.length == 1 && r.method.equals("GET")) {
      List<Object> list;
      synchronized (this) {
        list = new ArrayList<>(records.values());
      }
      respond(r.out, 200, volumes ? map("Volumes", list, "Warnings", new ArrayList<>()) : list);
      return;
    }
    if (p.length == 2 && p[1].equals("create") && r.method.equals("POST")) {
      Map<String, Object> body = r.json();
      Map<String, Object> record = new LinkedHashMap<>();
      String name = String.valueOf(body.getOrDefault(nameKey, newId().substring(0, 12)));
      record.put("Name", name);
      String id = volumes ? name : newId();
      if (!volumes) record.put("Id", id);
      record.put("Driver", body.getOrDefault("Driver", volumes ? "local" : "bridge"));
      record.put("Labels", body.getOrDefault("Labels", new LinkedHashMap<>()));
      record.put(volumes ? "Mountpoint" : "Scope", volumes ? myDataFolder.resolve("volumes").resolve(name).toString() : "local");
      if (!volumes) {
        record.put("Containers", new LinkedHashMap<>());
        record.put("Options", new LinkedHashMap<>());
        record.put("IPAM", map("Driver", "default", "Config", new ArrayList<>()));
      }
      synchronized (this) {
        for (Map<String, Object> other : records.values()) {
          if (other.get("Name").equals(name)) {
            if (volumes) { respond(r.out, 201, other); return; }
            throw new HttpError(409, "network with name " + name + " already exists");
          }
        }
        records.put(id, record);
      }
      respond(r.out, 201, volumes ? record : map("Id", id, "Warning", ""));
      return;
    }
    Map<String, Object> record = null;
    synchronized (this) {
      if (p.length > 1) for (Map<String, Object> candidate : records.values()) {
        if (p[1].equals(candidate.get("Name")) || p[1].equals(candidate.get(idKey)) || p[1].length() >= 4 && String.valueOf(candidate.get(idKey)).startsWith(p[1])) {
          record = candidate;
        }
      }
    }
    if (record == null) throw new HttpError(404, (volumes ? "get " : "network ") + (p.length > 1 ? p[1] : "") + (volumes ? ": no such volume" : " not found"));
    String action = p.length > 2 ? p[2] : "";
    if (r.method.equals("GET") && action.isEmpty()) { respond(r.out, 200, record); return; }
    // Deleted even when in use, unlike Docker, which refuses to delete a volume in use or a
    // network with containers attached.
    if (r.method.equals("DELETE") && action.isEmpty()) {
      synchronized (this) {
        records.values().remove(record);
      }
      respond(r.out, 204, null);
      return;
    }
    if (!volumes && r.method.equals("POST") && (action.equals("connect") || action.equals("disconnect"))) {
      Map<String, Object> body = r.json();
      Container c = container(String.valueOf(body.get("Container")));
      String name = String.valueOf(record.get("Name"));
      synchronized (this) {
        if (action.equals("connect")) {
          Map<String, Object> endpoint = body.get("EndpointConfig") instanceof Map ? new LinkedHashMap<>((Map<String, Object>)body.get("EndpointConfig")) : new LinkedHashMap<>();
          endpoint.put("NetworkID", record.get("Id"));
          c.networks.put(name, endpoint);
          ((Map<String, Object>)record.get("Containers")).put(c.id, map("Name", c.name));
        }
        else {
          c.networks.remove(name);
          ((Map<String, Object>)record.get("Containers")).remove(c.id);
        }
      }
      respond(r.out, 200, null);
      return;
    }
    throw new HttpError(404, "page not found: " + r.method + " " + r.path);
  }

  private static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) map.put((String)keysAndValues[i], keysAndValues[i + 1]);
    return map;
  }
}
