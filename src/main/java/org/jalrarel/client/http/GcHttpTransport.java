package org.jalrarel.client.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.jalrarel.GpelConstants;
import org.jalrarel.GpelVersion;
import org.jalrarel.client.GcException;
import org.xmlpull.infoset.XmlElement;

/**
 * Sends requests to GPEL engine over HTTP (java.net.HttpURLConnection).
 */
public class GcHttpTransport {

  /**
   * Sends request and reads response.
   * @param req
   * @return response, with parsed XML when it has body
   * @throws GcException when HTTP status is 400 or higher or connection fails
   */
  public GcHttpResponse perform(GcHttpRequest req) throws GcException {
    URI loc = req.getLocation();
    try {
      HttpURLConnection conn = (HttpURLConnection) loc.toURL().openConnection();
      conn.setRequestMethod(req.getMethod().name());
      conn.setRequestProperty("User-Agent", GpelVersion.getUserAgent());
      if(req.getContent() != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", req.getContentType());
        byte[] body = GpelConstants.BUILDER.serializeToString(req.getContent())
          .getBytes(StandardCharsets.UTF_8);
        try(OutputStream os = conn.getOutputStream()) {
          os.write(body);
        }
      }
      int status = conn.getResponseCode();
      if(status >= 400) {
        conn.disconnect();
        throw new GcException(
          "HTTP status "+status+" for "+req.getMethod()+" "+loc);
      }
      XmlElement xml = null;
      try(InputStream is = conn.getInputStream()) {
        byte[] body = is.readAllBytes();
        if(body.length > 0) {
          xml = GpelConstants.BUILDER.parseFragmentFromInputStream(new ByteArrayInputStream(body));
        }
      }
      return new GcHttpResponse(loc, conn.getHeaderField("Location"), xml);
    } catch(IOException e) {
      throw new GcException("could not "+req.getMethod()+" "+loc, e);
    }
  }

  /**
   * Gets XML from location.
   * @param location
   * @return
   * @throws GcException when there is no XML at location
   */
  public XmlElement getXml(URI location) throws GcException {
    GcHttpResponse resp = perform(new GcHttpRequest(GcHttpRequest.Method.GET, location));
    if(!resp.hasContent()) throw new GcException("no XML content at "+location);
    return resp.getXml();
  }
}
