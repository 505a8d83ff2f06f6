package org.jalrarel;

/**
 * GPEL version information.
 */
public class GpelVersion {
  private static final String SPEC_VERSION   = "1.0.4";
  private static final String BUILD = "-BETA";

  private static final String PROJECT_NAME = "GPEL";
  private static final String PROJECT_URL = "http://project.example";
  /**
   * With the constants above this is "1.0.4-BETA".
   */
  private static final String IMPL_VERSION = SPEC_VERSION + BUILD;

  /**
   * Gives "GPEL-Client/1.0.4-BETA".
   */
  private static final String USER_AGENT_VERSION = PROJECT_NAME + "-Client/"+IMPL_VERSION;
  /**
   * Gives "GPEL-Engine/1.0.4-BETA". Both getProjectSlashImplVersion and getServerHeader return
   * this same value.
   */
  private static final String SERVER_VERSION = PROJECT_NAME + "-Engine/"+IMPL_VERSION;

  public static String getProjectName() { return PROJECT_NAME; }

  public static String getProjectUrl() { return PROJECT_URL; }

  public static String getProjectSlashImplVersion() { return SERVER_VERSION; }

  public static String getServerHeader() { return SERVER_VERSION;  }

  public static String getUserAgent() { return USER_AGENT_VERSION; }

  public static String getSpecVersion() { return SPEC_VERSION; }

  public static String getImplementationVersion() {    return IMPL_VERSION;  }


  /**
   * Prints exactly one value, chosen by the first argument. Any other first argument, or none,
   * prints usage to stderr and exits with status 1.
   */
  public static void main(String[] args) {
    String SPEC_OPT   = "-spec";
    String IMPL_OPT   = "-impl";
    String SERVER_OPT   = "-server";
    String option = args.length > 0 ? args[0] : null;
    if(SPEC_OPT.equals(option)) {
      System.out.println(SPEC_VERSION);
    } else if(IMPL_OPT.equals(option)) {
      System.out.println(IMPL_VERSION);
    } else if(SERVER_OPT.equals(option)) {
      System.out.println(SERVER_VERSION);
    } else {
      System.err.println(GpelVersion.class.getName()+" Error: "+SPEC_OPT+" or "+IMPL_OPT
              +" or "+SERVER_OPT
              +" is required");
      System.exit(1);
    }
  }

  /**
   * Checks if version is correct and if not prints verbose info and exits.
   * @param minimalVersion can be either X.Y.Z or just X.Y where X is major,
   * Y is minor, Z is increment
   */
  public static void exitIfRequiredVersionMissing(String minimalVersion)
  {
    // Any exception, including an unparsable version (rethrown as IllegalStateException), ends the
    // JVM with status 1 after the diagnostics.
    try {
      requireVersion(minimalVersion);
    } catch(Exception ex) {
      ex.printStackTrace(System.err);
      System.err.println("Error: could not find required version "+minimalVersion+" of "
        +PROJECT_NAME+": "+ex.getMessage());
      System.err.println("Please make sure that JAR file with "+PROJECT_NAME
        +" with version "+minimalVersion+" (or higher)"+" is available.");
      System.err.println("Please make sure there is no more than one JAR file with "
        +PROJECT_NAME);
      System.err.println("Exiting");
      System.exit(1);
    }
  }

  /**
   * Runs a check if current version of project is compatible with API version
   * specified as input parameter.
   * @param minimalVersion API version to check. It
   * can be either X.Y.Z or just X.Y where X is major,
   * Y is minor, Z is increment
   * @throws IllegalStateException when current project version is not
   * API compatible between two versions of project.
   * The reason of incompatibility is contained in exception message.
   */
   public static void requireVersion(String minimalVersion)
           throws IllegalStateException
   {
    int [] minimal;
    // -1 means the current version has not been parsed yet. parseVersion rejects negative parts,
    // so a parsed version can never look unset.
    if(VERSION_MAJOR < 0) {
      extractCurrentVersion();
    }
    try {
      minimal = parseVersion(minimalVersion);
    } catch(NumberFormatException ex) {
      throw new IllegalStateException(
        "could not parse "+PROJECT_NAME+" version string "+minimalVersion);
    }

    // For an "X.Y" requirement the increment is 0, because parseVersion leaves that array slot at
    // its default.
    int major = minimal[0];
    int minor = minimal[1];
    int increment = minimal[2];

    // The major version must match exactly; a lower or higher major is rejected. Against 1.0.4,
    // "0.9" and "2.0" both fail.
    if(major != VERSION_MAJOR) {
      throw new IllegalStateException(
        "required "+PROJECT_NAME+" "+minimalVersion+" has different major version"
        +" from current "+SPEC_VERSION);
    }

    // A lower minor passes whatever its increment is. Against 1.0.4, "1.1" fails, while a
    // hypothetical current 1.2.0 would accept "1.1.9".
    if(minor > VERSION_MINOR) {
      throw new IllegalStateException(
        "required "+PROJECT_NAME+" "+minimalVersion+" has too big minor version"
        +" when compared to current "+SPEC_VERSION);
    }

    // The increment is compared only when the minors are equal. Against 1.0.4, "1.0.4" and "1.0"
    // pass, "1.0.5" fails.
    if(minor == VERSION_MINOR && increment > VERSION_INCREMENT) {
      throw new IllegalStateException(
        "required "+PROJECT_NAME+" "+minimalVersion+" has too big increment version"
        +" when compared to current "+SPEC_VERSION);
    }
  }


  /**
   * Parses version value to three integers - major, minor and increment.
   * @param version - X.Y or X.Y.Z
   * @return - three-element array with these three integers
   */
  public static int[] parseVersion(String version) throws NumberFormatException {
    int firstDot = -1;
    int secondDot = -1;
    int [] versions = new int[3];
    String intValue = null;
    firstDot = version.indexOf('.');
    if(firstDot == -1) throw new NumberFormatException(
      "expected version string N.M but there is no dot in "+version);
    intValue = version.substring(0, firstDot);
    versions[0] = Integer.parseInt(intValue);
    // Integer.parseInt accepts a leading minus sign, so negative parts must be rejected
    // explicitly.
    if(versions[0] < 0) {
      throw new NumberFormatException(
      "major N version number in N.M can not be negative in "+version);
    }
    secondDot = version.indexOf('.', firstDot+1);
    if(secondDot < 0) {
      intValue = version.substring(firstDot + 1);
    } else {
      intValue = version.substring(firstDot + 1, secondDot);
    }
    versions[1] = Integer.parseInt(intValue);
    if(versions[1] < 0) {
      throw new NumberFormatException(
      "minor M version number in N.M can not be negative in "+version);
    }

    if(secondDot >= 0) {
      intValue = version.substring(secondDot + 1);
      versions[2] = Integer.parseInt(intValue);
      if(versions[2] < 0) {

        throw new NumberFormatException(
            "increment K version number in N.M.K must be positive number"
             +" in "+version);
      }
    }
    return versions;
  }

  // Volatile and set last, so a thread that sees it set also sees minor and increment.
  private static volatile int VERSION_MAJOR = -1;
  private static int VERSION_MINOR = -1;
  private static int VERSION_INCREMENT = -1;

  /**
   * SPEC_VERSION is a constant, so repeated calls always store the same three values.
   */
  private static synchronized void extractCurrentVersion()
      throws IllegalStateException
  {
    int [] version;

    try {
      version = parseVersion(SPEC_VERSION);
    } catch(NumberFormatException ex) {
        // Only reachable if SPEC_VERSION itself is malformed. It is reported as
        // IllegalStateException, the type requireVersion declares.
        throw new IllegalStateException(
              "internal problem: could not parse current "+PROJECT_NAME+" version string "
              +SPEC_VERSION);
    }
    VERSION_MINOR = version[1];
    VERSION_INCREMENT = version[2];
    VERSION_MAJOR = version[0];
  }

}
