/*
 * Tests GpelClient end to end over the real HTTP transport against an in-memory engine started
 * before every test. Each test therefore begins with an empty space whose entries are numbered
 * from 1 in creation order. The tests check returned locations, ids, titles and linked resources,
 * plus the failure cases.
 */
package org.jalrarel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import engine.EngineStandIn;
import org.jalrarel.GpelConstants;
import org.jalrarel.client.http.GcHttpTransport;
import org.junit.Before;
import org.junit.Test;

public class GpelClientTest {
  private URI autoDiscovery;
  private GpelClient client;

  @Before
  public void startEngine() throws Exception {
    // Port 0 lets the system pick a free port, and a fresh engine per test keeps entry numbers
    // predictable, such as 1.atom for the first deploy.
    autoDiscovery = EngineStandIn.start(0);
    client = new GpelClient(autoDiscovery, new GcHttpTransport());
  }

  private GcTemplate deploy(String title) {
    GcTemplate t = client.createTemplate(title);
    client.deployTemplate(t);
    return t;
  }

  private static String title(GcAtomResource res) {
    return res.xml().element(GpelConstants.ATOM_NS, "title").requiredText();
  }

  @Test
  public void connectReadsAutoDiscoveryLinks() {
    // The expected value is the /space/main link that the engine's auto-discovery page advertises.
    assertEquals(autoDiscovery.resolve("/space/main"), client.getApiPostLocation());
    assertThrows(IllegalArgumentException.class,
        () -> new GpelClient(null, new GcHttpTransport()));
    // Nothing is expected to listen on loopback port 1, so construction fails with the IOException
    // wrapped in a GcException.
    GcException e = assertThrows(GcException.class,
        () -> new GpelClient(URI.create("http://127.0.0.1:1/"), new GcHttpTransport()));
    assertTrue(e.getCause() instanceof java.io.IOException);
  }

  @Test
  public void mapsIdsAndLocations() {
    GcTemplate t = deploy("Order");
    assertEquals(t.getLocation(), client.mapIdToLocation(t.getTemplateId()));
    assertEquals(t.getTemplateId(), client.mapLocationToId(t.getLocation()));
    // An id outside the engine's space maps to itself as a location, but a location that cannot be
    // mapped back to an id is an error.
    URI outside = URI.create("http://elsewhere.test/x/1.atom");
    assertEquals(outside, client.mapIdToLocation(outside));
    assertThrows(GcException.class, () -> client.mapLocationToId(outside));
  }

  @Test
  public void deployPostsThenPuts() {
    GcTemplate t = client.createTemplate("Order");
    assertNull(t.getTemplateId());
    client.deployTemplate(t);
    assertTrue(t.getTemplateId().toString().startsWith("tag:"));
    assertEquals(autoDiscovery.resolve("/space/main/1.atom"), t.getLocation());
    t.xml().element(GpelConstants.ATOM_NS, "title").setText("Order v2");
    // The second deploy of the same template keeps the location from the first and the search
    // count stays 1, so redeploying updates the entry in place.
    client.deployTemplate(t);
    assertEquals(autoDiscovery.resolve("/space/main/1.atom"), t.getLocation());
    assertEquals("Order v2", title(client.retrieveTemplate(t.getLocation())));
    assertEquals(1, client.findTemplates(10).size());
  }

  @Test
  public void findTemplatesListsTemplatesInOrderUpToNum() {
    GcTemplate a = deploy("A");
    client.createInstance(a);
    GcTemplate b = deploy("B");
    deploy("C");
    List<String> found = new ArrayList<String>();
    // A is entry 1, its instance entry 2, B entry 3 and C entry 4, so this checks that the search
    // skips the instance and that num 2 cuts off C.
    for(GcSearchResult hit : client.findTemplates(2).results()) {
      found.add(hit.getTitle() + " " + hit.getId());
    }
    assertEquals(List.of("A " + a.getTemplateId(), "B " + b.getTemplateId()), found);
    assertEquals(3, client.findTemplates(10).size());
    assertThrows(IllegalArgumentException.class, () -> client.findTemplates(0));
  }

  @Test
  public void retrievesTemplateByIdAndByLocation() {
    GcTemplate t = deploy("Order");
    GcTemplate byId = client.retrieveTemplate(t.getTemplateId());
    GcTemplate byLoc = client.retrieveTemplate(t.getLocation());
    assertEquals(t.getLocation(), byId.getLocation());
    assertEquals("Order", title(byId));
    assertEquals(t.getTemplateId(), byLoc.getTemplateId());
  }

  @Test
  public void createInstanceLoadsTemplateThroughFilteredLinks() {
    GcTemplate t = deploy("Order");
    GcInstance instance = client.createInstance(t);
    // Entry 1 is the template, so the instance becomes entry 2.
    assertEquals(autoDiscovery.resolve("/space/main/2.atom"), instance.getLocation());
    assertEquals(1, instance.getLinkedResources().size());
    GcTemplate linked = (GcTemplate) instance.getLinkedResources().get(0);
    assertEquals("gpel.template", linked.getRel());
    assertEquals(t.getTemplateId(), linked.getTemplateId());

    // A filter that rejects every rel leaves the instance with no linked resources.
    client.setFilter(rel -> false);
    assertTrue(client.createInstance(t).getLinkedResources().isEmpty());
  }

  @Test
  public void storedInstanceIsRetrievedWithChanges() {
    URI loc = client.createInstance(deploy("Order")).getLocation();
    GcInstance instance = client.retrieveInstance(loc);
    instance.xml().element(GpelConstants.ATOM_NS, "title").setText("Order 42");
    client.storeInstance(instance);
    assertEquals("Order 42", title(client.retrieveInstance(loc)));
  }

  @Test
  public void loadingUnknownLocationFails() {
    // Entry 9 does not exist, so the engine answers 404, and GcHttpTransport turns that status
    // into a GcException whose message contains it.
    GcException e = assertThrows(GcException.class,
        () -> client.loadResource(autoDiscovery.resolve("/space/main/9.atom")));
    assertTrue(e.getMessage().contains("404"));
  }
}
