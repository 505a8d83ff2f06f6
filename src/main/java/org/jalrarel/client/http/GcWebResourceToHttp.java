package org.jalrarel.client.http;

import java.net.URI;

import org.jalrarel.client.GcWebResource;

/**
 * Makes HTTP requests from web resources.
 */
public interface GcWebResourceToHttp {
  /**
   * @param method
   * @param location where request is sent
   * @param resource resource to send
   * @return
   */
  GcHttpRequest transformResourceToHttpRequest(GcHttpRequest.Method method, URI location,
      GcWebResource resource);
}
