// Stand-in for a GPEL engine, the workflow server that can't be had here. It is not the engine:
// it keeps Atom entries in memory and serves over loopback HTTP only what GpelClient asks for,
// an auto-discovery page, storing, retrieving and searching entries, and creating instances.
package engine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.jalrarel.GpelConstants;
import org.jalrarel.GpelVersion;
import org.xmlpull.infoset.XmlElement;

/**
 * GPEL engine stand-in with one space, main, whose entry N is at BASE/space/main/N.atom.
 */
public class EngineStandIn {
  private static final String ATOM = GpelConstants.ATOM_NS;
  private static final Pattern ENTRY_PATH = Pattern.compile("/space/main/(\\d+)\\.atom");

  private final String spaceLoc;
  private final String guid = "tag:localhost,2026:engine/space/main";
  /** Entry N is at index N-1. */
  private final List<XmlElement> entries = new ArrayList<XmlElement>();

  private EngineStandIn(String base) {
    this.spaceLoc = base + "/space/main";
  }

  /**
   * Starts the stand-in on 127.0.0.1.
   * @param port port to listen on, 0 for any free one
   * @return auto-discovery location
   */
  public static URI start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    EngineStandIn engine = new EngineStandIn(base);
    server.createContext("/", engine::handle);
    server.start();
    return URI.create(base + "/");
  }

  /**
   * Listens on the port given (8080 when none) until stopped.
   */
  public static void main(String[] args) throws IOException {
    URI uri = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("GPEL engine stand-in, auto-discovery location: " + uri);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    ex.getResponseHeaders().set("Server", GpelVersion.getServerHeader());
    String method = ex.getRequestMethod();
    String path = ex.getRequestURI().getPath();
    Map<String, String> query = parseQuery(ex.getRequestURI().getQuery());
    Matcher m = ENTRY_PATH.matcher(path);
    int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
    boolean known = n >= 1 && n <= entries.size();
    if(method.equals("GET") && path.equals("/")) {
      send(ex, 200, null, "application/xhtml+xml", "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
          + "<head><title>GPEL engine</title>"
          + "<link rel=\"gpel.space.post\" href=\"" + spaceLoc + "\"/>"
          + "<link rel=\"gpel.space.loc\" href=\"" + spaceLoc + "\"/>"
          + "<link rel=\"gpel.space.guid\" href=\"" + guid + "\"/></head><body/></html>");
    } else if(method.equals("POST") && path.equals("/space/main")) {
      XmlElement entry = GpelConstants.BUILDER.parseFragmentFromInputStream(ex.getRequestBody());
      send(ex, 201, store(entry), null, null);
    } else if(method.equals("GET") && path.equals("/space/main/")
        && "search".equals(query.get("action"))) {
      int num = Integer.parseInt(query.get("num"));
      StringBuilder feed = new StringBuilder("<feed xmlns=\"" + ATOM + "\"><title>search</title>");
      for(XmlElement entry : entries) {
        if(num > 0 && query.get("type").equals(term(entry))) {
          feed.append(GpelConstants.BUILDER.serializeToString(entry));
          num--;
        }
      }
      send(ex, 200, null, "application/atom+xml", feed.append("</feed>").toString());
    } else if(known && method.equals("GET")) {
      send(ex, 200, null, "application/atom+xml",
          GpelConstants.BUILDER.serializeToString(entries.get(n - 1)));
    } else if(known && method.equals("PUT")) {
      entries.set(n - 1, GpelConstants.BUILDER.parseFragmentFromInputStream(ex.getRequestBody()));
      send(ex, 204, null, null, null);
    } else if(known && method.equals("POST")
        && "gpel-create-instance".equals(query.get("action"))) {
      XmlElement template = entries.get(n - 1);
      XmlElement instance = GpelConstants.BUILDER.newFragment(ATOM, "entry");
      XmlElement title = template.element(ATOM, "title");
      instance.addElement(ATOM, "title").setText(title == null ? "" : title.requiredText());
      instance.addElement(ATOM, "category").setAttributeValue("term", "gpel-instance");
      XmlElement link = instance.addElement(ATOM, "link");
      link.setAttributeValue("rel", "gpel.template");
      link.setAttributeValue("href", template.element(ATOM, "id").requiredText());
      String location = store(instance);
      send(ex, 201, location, "application/atom+xml",
          GpelConstants.BUILDER.serializeToString(instance));
    } else {
      send(ex, 404, null, "text/plain", "not found: " + method + " " + ex.getRequestURI());
    }
  }

  /** Stores a new entry with its atom:id set, and returns its location. */
  private String store(XmlElement entry) {
    entries.add(entry);
    XmlElement id = entry.element(ATOM, "id");
    if(id == null) id = entry.addElement(ATOM, "id");
    id.setText(guid + "/" + entries.size());
    return spaceLoc + "/" + entries.size() + ".atom";
  }

  private static String term(XmlElement entry) {
    XmlElement category = entry.element(ATOM, "category");
    return category == null ? null : category.attributeValue("term");
  }

  private static Map<String, String> parseQuery(String query) {
    Map<String, String> params = new HashMap<String, String>();
    if(query != null) {
      for(String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        if(eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
    return params;
  }

  private static void send(HttpExchange ex, int status, String location, String contentType,
      String body) throws IOException {
    if(location != null) ex.getResponseHeaders().set("Location", location);
    if(body == null) {
      ex.sendResponseHeaders(status, -1);
    } else {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
      ex.sendResponseHeaders(status, bytes.length);
      try(OutputStream os = ex.getResponseBody()) {
        os.write(bytes);
      }
    }
    ex.close();
  }
}
