// Stand-in for the Morpho fingerprint SDK sensor database (the stand-in sensor, controlled by system properties, keeps no templates itself).
package com.morpho.morphosmart.sdk;

public class MorphoDatabase {
}
