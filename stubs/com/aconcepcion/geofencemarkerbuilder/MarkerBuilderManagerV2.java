// Stand-in for the geofence marker builder, which is not served here: FenceDetailActivity only
// declares a field of this type.
package com.aconcepcion.geofencemarkerbuilder;

public class MarkerBuilderManagerV2 {
}
