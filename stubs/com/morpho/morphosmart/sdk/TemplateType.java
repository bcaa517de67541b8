// Stand-in for the Morpho fingerprint SDK template formats (the stand-in sensor, controlled by system properties, gives the same bytes in each).
package com.morpho.morphosmart.sdk;

public enum TemplateType {
	MORPHO_PK_COMP,
	MORPHO_PK_ISO_FMR
}
