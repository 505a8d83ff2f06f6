/*
 * Runs a client round trip against the GPEL engine whose auto-discovery URI is the first argument.
 * It deploys a new template titled by the second argument, lists up to ten templates and reloads
 * the template by id. It then creates an instance, prints its linked resources, stores the
 * instance and reads it back from its location.
 */
import java.net.URI;

import org.jalrarel.client.GcInstance;
import org.jalrarel.client.GcSearchResult;
import org.jalrarel.client.GcTemplate;
import org.jalrarel.client.GcWebResource;
import org.jalrarel.client.GpelClient;
import org.jalrarel.client.http.GcHttpTransport;

/**
 * Deploys a template, finds it, and creates, stores and retrieves an instance of it.
 * Usage: java -cp target/classes examples/ClientExample.java AUTO_DISCOVERY_URI TITLE
 */
public class ClientExample {
  public static void main(String[] args) {
    GpelClient client = new GpelClient(URI.create(args[0]), new GcHttpTransport());

    GcTemplate template = client.createTemplate(args[1]);
    client.deployTemplate(template);
    // The id comes from the atom:id that deployment adds; before deployTemplate, getTemplateId
    // returns null.
    System.out.println("deployed template " + template.getTemplateId()
        + " at " + template.getLocation());

    for(GcSearchResult hit : client.findTemplates(10).results()) {
      System.out.println("found template '" + hit.getTitle() + "' " + hit.getId());
    }

    GcTemplate retrieved = client.retrieveTemplate(template.getTemplateId());
    GcInstance instance = client.createInstance(retrieved);
    System.out.println("created instance at " + instance.getLocation());
    for(GcWebResource linked : instance.getLinkedResources()) {
      System.out.println("  linked " + linked.getRel() + " at " + linked.getLocation());
    }

    client.storeInstance(instance);
    GcInstance again = client.retrieveInstance(instance.getLocation());
    System.out.println("stored and retrieved instance at " + again.getLocation());
  }
}
