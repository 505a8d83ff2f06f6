/*
 * Builds the HTTP request that sends a resource's Atom XML as UTF-8 Atom content; it holds no
 * state, so one shared instance is enough.
 */
package org.jalrarel.client.http;

import java.net.URI;

import org.jalrarel.client.GcAtomResource;
import org.jalrarel.client.GcWebResource;

/**
 * Sends XML of resource as Atom content.
 */
public class GcDefaultWebResourceToHttp implements GcWebResourceToHttp {
  private static final GcDefaultWebResourceToHttp INSTANCE = new GcDefaultWebResourceToHttp();

  /**
   * @return the only instance
   */
  public static GcDefaultWebResourceToHttp getInstance() {
    return INSTANCE;
  }

  public GcHttpRequest transformResourceToHttpRequest(GcHttpRequest.Method method, URI location,
      GcWebResource resource) {
    // A resource that is not a GcAtomResource throws ClassCastException here.
    return new GcHttpRequest(method, location, "application/atom+xml; charset=utf-8",
        ((GcAtomResource) resource).xml());
  }
}
