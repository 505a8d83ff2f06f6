package org.jalrarel.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jalrarel.GpelConstants;
import org.jalrarel.client.http.GcDefaultWebResourceFromHttp;
import org.jalrarel.client.http.GcDefaultWebResourceToHttp;
import org.jalrarel.client.http.GcHttpRequest;
import org.jalrarel.client.http.GcHttpResponse;
import org.jalrarel.client.http.GcHttpTransport;
import org.jalrarel.client.http.GcWebResourceFromHttp;
import org.jalrarel.client.http.GcWebResourceToHttp;
import org.jalrarel.logger.GLogger;
import org.xmlpull.infoset.XmlElement;
import org.xmlpull.infoset.XmlInfosetBuilder;

/**
 * GPEL Client allows to manipulate and deploy Web processes in REST style 
 * and also creating/starting/inspecting web process instances. 
 * It allows to deploy new process templates to GPEL Engine servers
 * and launch new instances.
 *<p>To connect to GPEL engine create instance of client first. 
 * Then you can work with templates or process instances.
 *</p>
 *<p>Note: client is not intended to be thread-safe. 
 *Client in theory just does two actions: a) allows to create/retrieve/store templates and 
 * b) allows to create/retrieve process instances. It does not have any long-standing state. 
 *</p>
  */
public class GpelClient {
  private static final XmlInfosetBuilder builder = GpelConstants.BUILDER;
  private static final GLogger logger = GLogger.getLogger();
                                                      
  private GcHttpTransport transport;
  private GcWebResourceFromHttp resFromHttp = 
    GcDefaultWebResourceFromHttp.getInstance();
  private GcWebResourceToHttp resToHttp = 
    GcDefaultWebResourceToHttp.getInstance();
  private GcLinkFilter filter = new GcDefaultSupportedLinksFilter(); 

  /**
   * These three fields are set only by introspectLocation. Each stays null if the auto-discovery
   * page lacks the matching link.
   */
  private URI gpelNewPostLocation;
  private String gpelSpaceGuid; // tag:example.org,2008:gpel-engine1/space/main 
  private URI gpelSpaceLoc; // http://example.org/atom-api/space/main
  
  /**
   * Creates GPEL client. User needs to a) provide HTTP transport to use and
   * b) auto-discovery location which is basically location of GPEL service.
   * Other locations needed by client will be discovered automatically.
   * @param autoDicoveryLocation
   * @param transport
   * @throws IllegalArgumentException thrown if transport or location are null
   * @throws GcException unable to access auto-discovery location over HTTP or it is incorrect
   */
  public GpelClient(URI autoDicoveryLocation, GcHttpTransport transport) 
   throws GcException
  {
    // Arguments are checked before any network access.
    if(autoDicoveryLocation == null) throw new IllegalArgumentException();
    if(transport == null) throw new IllegalArgumentException();
    this.transport = transport;
    // The auto-discovery document is fetched here, so transport or format errors surface from the
    // constructor.
    introspectLocation(autoDicoveryLocation);
  }
  
  /**
   * Returns HTTP transport that is used to connect and send information to GPEL engine.
   * @return
   */
  public GcHttpTransport getTransport() {
    return transport;
  }

  /**
   * Returns transport used for requests that should be sent securely.
   * Currently the transport is returned without checking that it is secure.
   * @return transport
   */
  public GcHttpTransport requireSecureTransport() {
    // Returns the same object as getTransport.
    return getTransport();  
  }

  /**
   * Sets link filter used to inspect data.
   * @param filter
   */
  public void setFilter(GcLinkFilter filter) {
    this.filter = filter;
  }
  
  /**
   * Returns link filter used to inspect data.
   * @return
   */
  public GcLinkFilter getFilter() {
    return filter;
  }
  
  /**
   * Returns API POST location found at the auto-discovery location.
   * @return
   * @throws GcException
   */
  public URI getApiPostLocation() 
    throws GcException
  {
    // May be null if the auto-discovery page had no "gpel.space.post" link.
    return gpelNewPostLocation;
  }

  /**
   * Maps id to location to which GPEL can be connected over HTTP. 
   * E.g. for tag:example.org,2008:gpel-engine1/space/main/1.atom - it maybe
   * http://example.org/atom-api/space/main/1.atom. This method uses new location of API (post, retrieval) for GPEL.   
   * @param maybeId
   * @return
   */
  public URI mapIdToLocation(URI maybeId) {
     return mapIdToKnownLocation(maybeId, gpelSpaceLoc);
  }

  /**
   * Maps id to location to which GPEL can be connected over HTTP. 
   * E.g. for tag:example.org,2008:gpel-engine1/space/main/1.atom - it maybe
   * http://example.org/atom-api/space/main/1.atom. This method uses new location of API (post, retrieval) for GPEL.   
   * Ids not starting with the known space id are returned unchanged.
   * @param maybeId
   * @return
   */
  public URI mapIdToKnownLocation(URI maybeId, URI spaceLoc) {
    URI loc = maybeId;
    // Only tag: ids under the known space guid are rewritten. Every other URI is returned as
    // given.
    if(maybeId.getScheme().equals("tag")) {
      String id = maybeId.toString();
      // This is a plain string-prefix match on the guid.
      if(id.startsWith(gpelSpaceGuid)) {
        // The path keeps everything after the guid, including a leading slash. For id
        // tag:example.org,2008:gpel-engine1/space/main/1, the path is "/1", which becomes
        // "/1.atom", and the result is spaceLoc + "/1.atom".
        String path = id.substring(gpelSpaceGuid.length());
        if(!path.endsWith(".atom")) {
          path += ".atom";
        }
        // Plain string concatenation: no separator is added or removed between spaceLoc and path.
        loc = URI.create(spaceLoc + path); 
      }
    } 
    return loc;    
  }
  

  
  /**
   * Maps location to its GPEL id. 
   * E.g. maps http://example.org/atom-api/space/main to tag:example.org,2008:gpel-engine1/space/main.
   * 
   * @param uri
   * @return
   * @throws GcException if location can not be mapped
   */
  public URI mapLocationToId(URI uri) {
    String uriAsString = uri.toString();
    
    URI id;
    String spaceLoc = gpelSpaceLoc.toString();
    if(uriAsString.startsWith(spaceLoc)) {
      String path = uriAsString.substring(spaceLoc.length());
      if(path.endsWith(".atom")) {
        path = path.substring(0, path.length() - ".atom".length());
      }
      id = URI.create(gpelSpaceGuid+path);
    } else if(uriAsString.startsWith(gpelSpaceGuid)) {
        id = uri;
    } else {
      // GcException is thrown here without a throws clause, so it is an unchecked exception.
      throw new GcException(
        "could not map "+uri+" to id"
        +" (known locations "+spaceLoc+" ) ");    
    }
    
    return id;
  }
  
  
  /**
   * Creates new instance of web process template - location independent.
   * As template is location independent you do not get any response 
   * from engine after this call e.g. this may be just local process. 
   * This call will never access nor store data during execution.    
   * @param title - does not have to be unique
   * @return new web process template
   */  
  public GcTemplate createTemplate(String title) 
   throws GcException
  {
    // No engine access happens; the template exists only locally until deployed.
    return new GcTemplate(this, title, filter);
  }
  
  /**
   * Finds templates in GPEL engine. Currently this method uses simple default
   * search, but user can obtain all templates by asking for as many as they are.
   * @param num - maximum number of returned templates
   * @return list of search results
   * @throws GcException when there is problem when accessing GPEL engine
   */
  public GcSearchList findTemplates(int num) 
   throws GcException
  {
    GcSearchRequest req = new GcSearchRequest(num);
    return findTemplates(req);
  }
  
  /**
   * Finds templates using using parameters set in search request.
   * @param num - maximum number of search results
   * @param st - type to use to search. See type to learn about differences.
   * @return list of search results - which may be empty if engine can't find anything.
   * @throws GcException when there is problem when accessing GPEL engine
   */
  public GcSearchList findTemplates(int num, GcSearchRequest.SearchType st) 
   throws GcException
  {
    GcSearchRequest req = new GcSearchRequest(num);
    req.setSearchType(st);
    return findTemplates(req);
  }
  
  /**
   * Finds templates using using parameters set in search request.
   * @param req - the setting of return list - currently just the size
   * is used. 
   * @return list of search results - which may be empty if engine can't find anything.
   * @throws GcException when there is problem when accessing GPEL engine
   */
  public GcSearchList findTemplates(GcSearchRequest req) 
   throws GcException
  {
    // The requested size must be at least 1.
    if(req.size() <= 0) throw new IllegalArgumentException();
    // For size 10 the query is the API post location followed by
    // "/?action=search&type=gpel-template&num=10".
    String queryLoc = getApiPostLocation()+"/?action=search&type=gpel-template&num="+req.size();
    
    XmlElement feed = getTransport().getXml(URI.create(queryLoc));
    GcSearchListImpl results = new GcSearchListImpl();
    
    // Results keep feed order. An entry without atom:id or atom:title gets null for that field.
    for(XmlElement entry: feed.elements(GpelConstants.ATOM_NS, "entry")) {
      String title = null;
      URI id = null;
      // The last-modified value is not read from the feed; every result carries -1.
      long lastModfied = -1;
      
      XmlElement idEl = entry.element(GpelConstants.ATOM_NS, "id");
      if(idEl != null) {
        id = URI.create(idEl.requiredText());
      }
      
      XmlElement titleEl = entry.element(GpelConstants.ATOM_NS, "title");
      if(titleEl != null) {
        title = titleEl.requiredText();
      }
      
      GcSearchResult hit = new GcSearchResultImpl(id, title, lastModfied); 
        
      
      results.addResult(hit);
    }
    
    return results;
    
  }
  
  /**
   * Retrieves existing template from GPEL engine.
   * @param location - the location/id of template resource. Location is ID URI of template
   * that uses <code>tag:</code> scheme like 
   * <code>tag:gpel.example.org,2008:3b0d3e6b-b1ed-4f1a-83b8-afcbfefc1d7b</code>
   * or just location of template resource at engine connected over HTTP 
   * <code>http://gpel.example.org:8080/gpel/atom-api/space/main/3b0d3e6b-b1ed-4f1a-83b8-afcbfefc1d7b</code>  
   * @return new local instance of template that provides local view of template 
   * @throws GcException found when accessing GPEL engine, probably it does not exists or it is a corrupted response from engine
   */  
  public GcTemplate retrieveTemplate(URI location)
   throws GcException
  {
    // The response factory must produce a GcTemplate for this location, or the cast fails.
    GcTemplate t = (GcTemplate) loadResource(location);
    // Client and filter are attached before linked resources are loaded, which is done last.
    t.setClient(this);
    t.setFilter(filter);
    t.loadResourcesFromLinks();    
    return t;
  }
  
  /**
   * Deploy template to GPEL engine. Template then can be used to launch new
   * template instances. If template was already deployed then it is just updated
   * in the engine.   
   * @param t - template to store in engine
   * @throws GcException found when accessing GPEL engine
   */  
  public void deployTemplate(GcTemplate t) 
    throws GcException
  {
    // Deployment is delegated entirely to the template's own save of its linked resources.
    t.saveLinkedResources();
  }
  
  /**
   * Stores web process instance. 
   * If instance was stored then it is just updated on engine.   
   * @param wfi - workflow instance to save
   * @throws GcException found when accessing GPEL engine
   */  
  public void storeInstance(GcInstance wfi) 
  {
    wfi.saveLinkedResources();
  }
       
  /**
   * Creates new web process instance from template.   
   * You obtain information about created instance only
   * using returned workflow instance. Information is not cached. 
   * To change state or to obtain state you have to use functionality from returned instance.
   * After instance is created you should store all changes you made to instance.   
   * @param template - web process template to create instance from
   * @return new remote instance of template
   */
  public GcInstance createInstance(GcTemplate template)
  {  
    // The template id is mapped to an engine location; an id outside the known space is used as
    // given.
    URI tloc = mapIdToLocation(template.getTemplateId());
    URI loc = URI.create(tloc.toString()+"?action=gpel-create-instance");
    logger.finest("loc="+loc);
    GcHttpRequest.Method httpMethod = GcHttpRequest.Method.POST;
    // The request body is an empty atom:entry; the instance is defined by the target template
    // location.
    GcHttpRequest req = new GcHttpRequest(httpMethod, loc, "application/atom+xml; charset=utf-8", 
        builder.newFragment(GpelConstants.ATOM_NS, "entry"));
    GcHttpResponse resp = requireSecureTransport().perform(req);
    // The engine must answer with the new instance's XML; an empty response is an error.
    if(!resp.hasContent()) throw new GcException(
        "expected XML result when POSTing to "+loc);         
    GcInstance instance = (GcInstance) resFromHttp.createResourceFromHttp(resp, null);
    // The instance location comes from the response, not from the POST target.
    instance.setLocation(resp.getLocation());
    instance.setClient(this);
    instance.setFilter(filter);
    instance.loadResourcesFromLinks();
    return instance;    
  }

  
  /**
   * Retrieves existing web process instance from GPEL engine.
   * @param location - the location/id of workflow instance resource. Location is ID URI
   * that uses <code>tag:</code> scheme like 
   * <code>tag:gpel.example.org,2008:3b0d3e6b-b1ed-4f1a-83b8-afcbfefc1d7b</code>
   * or just location of workflow instance at engine connected over HTTP 
   * <code>http://gpel.example.org:8080/gpel/atom-api/space/main-instances/3b0d3e6b-b1ed-4f1a-83b8-afcbfefc1d7b</code>  
   * @return new local instance of process instance that provides local view of instance 
   * @throws GcException found when accessing GPEL engine, probably it does not exists or it is a corrupted response from engine
   */  
  public GcInstance retrieveInstance(URI location)
  {
    GcInstance instance = (GcInstance) loadResource(location);  
    instance.setClient(this);
    instance.setFilter(filter);
    instance.loadResourcesFromLinks();
    return instance;
  }
  
  /**
   * Stores a resource on GPEL engine (POST for new resource, PUT for existing one).
   * @param resource
   * @throws GcException
   */
  public void storeResource(GcWebResource resource)
   throws GcException 
  {
    if(resource == null) throw new IllegalArgumentException();
    URI loc = resource.getLocation();
    GcHttpRequest.Method httpMethod;
    // A resource without a location is treated as new and POSTed to the API location. Otherwise it
    // is PUT back to its own location.
    if(loc == null) {
      httpMethod = GcHttpRequest.Method.POST;
      loc = getApiPostLocation();
    } else {
      httpMethod = GcHttpRequest.Method.PUT;
    }
    assert loc !=  null;
    GcHttpRequest req = resToHttp.transformResourceToHttpRequest(httpMethod, loc, resource);
    GcHttpResponse resp = requireSecureTransport().perform(req);
    // Any response body is treated as a failure of the store.
    if(resp.hasContent()) throw new GcException(
        "Unexpected content when storing resource to "+loc);    
    // After a POST, the stored entry is reloaded from the returned location. Only its XML replaces
    // the local copy, so the same resource object stays in use. The resource must be a
    // GcAtomResource.
    if(httpMethod == GcHttpRequest.Method.POST) {
      // try to get ID back
      URI newLoc = resp.getLocation();
      GcWebResource newRes = loadResource(newLoc);
      // now update just XML to keep session variables unchanged
      ((GcAtomResource) resource).xmlSet( ((GcAtomResource)newRes).xml());
    }
    // The location is taken from the response after both POST and PUT.
    resource.setLocation(resp.getLocation());
  }
  
  /**
   * @param location
   * @return loaded resource without rel value
   */
  public GcWebResource loadResource(URI location) 
    throws GcException 
  {
    return loadResource(location, null);
  }
  
  /**
   * Loads web resource of given type.
   * @param loc resource location
   * @param rel is rel value of loaded resource
   * @return web resource
   */
  public GcWebResource loadResource(URI loc, String rel)
    throws GcException
  {
    if(loc == null) throw new IllegalArgumentException();
    
    // The argument may be a tag: id or an HTTP location; only ids under the space guid are
    // rewritten.
    URI location = mapIdToLocation(loc);
              
    GcHttpRequest req = new GcHttpRequest(GcHttpRequest.Method.GET, location);
    GcHttpResponse resp = getTransport().perform(req);
    
    // An empty response means the resource was not found or could not be read.
    if(!resp.hasContent()) throw new GcException(
        "no resource for "+loc+"(mapped to "+location+")"); 
    GcWebResource resource = resFromHttp.createResourceFromHttp(resp, rel);
    // The location is taken from the response rather than from the request URI.
    resource.setLocation(resp.getLocation());
    // The rel is overwritten only when one was given.
    if(rel != null) resource.setRel(rel);
    return resource;
  }
  
  
  // ---- helper methods and classes -----
  
  private void introspectLocation(URI autoDicoveryLocation) 
    throws GcException
  {
    // The auto-discovery document must have a head element; the call fails otherwise.
    XmlElement xhtml = getTransport().getXml(autoDicoveryLocation);
    
    XmlElement head = xhtml.requiredElement("head");
    // Links are matched by local name only. A link without href is skipped, and for each rel the
    // last matching link wins.
    for(XmlElement link : head.elements(null, "link")) {
      String rel = link.attributeValue("rel");
      String href = link.attributeValue("href");    
      if("gpel.space.post".equals(rel) && href != null) {
        gpelNewPostLocation = URI.create(href);    
      }
      if("gpel.space.guid".equals(rel) && href != null) {
        gpelSpaceGuid = href;    
      }
      if("gpel.space.loc".equals(rel) && href != null) {
        gpelSpaceLoc = URI.create(href);    
      }
    }
    
  }

  /**
   * Sets factory for making resources from HTTP responses.
   * You will need this if you want to use your own representation
   * for labelled URI in instances or templates.   
   * @param resFromHttp
   */
  public void setResourceFromHttpFactory(GcWebResourceFromHttp resFromHttp)
  {
    this.resFromHttp = resFromHttp;
  }
  
  /**
   * <p>Returns factory for making resources from HTTP responses.
   * </p>
   * @return factory set for resources
   */
  public GcWebResourceFromHttp getResourceFromHttpFactory()
  {
    return resFromHttp;
  }
  
  /**
   * Sets factory for making HTTP requests from resources.
   * @param resToHttp
   */
  public void setResourceToHttpFactory(GcWebResourceToHttp resToHttp)
  {
    this.resToHttp = resToHttp;
  }

  /**
   * <p>Returns factory for making HTTP requests from resources.
   * </p>
   * @return factory set for resources
   */
  public GcWebResourceToHttp getResourceToHttpFactory()
  {
    return resToHttp;
  }

  

  /**
   * Holds results in insertion order, which is feed order in findTemplates.
   */
  static class GcSearchListImpl implements GcSearchList {
    private List<GcSearchResult> list = new ArrayList<GcSearchResult>();
    
    public void addResult(GcSearchResult hit) {
      list.add(hit);
    }
    
    public Iterable<GcSearchResult> results() {
      return list;
    }
    
    public int size() {
      return list.size();
    }
    
  }
  
  /**
   * Holds a single search hit; its fields are set only in the constructor.
   */
  static class GcSearchResultImpl implements GcSearchResult {
      private URI id;
      private String title;
      private long lastModfied;

      public GcSearchResultImpl(URI id, String title, long lastModfied) {
        this.title = title;
        this.id = id;
        this.lastModfied = lastModfied;
      }


      public String getTitle() {
        return title;
      }

      public URI getId() {
        return id;
      }

      public long getLastModfied() {
        return lastModfied;
      }
    }
  
}
