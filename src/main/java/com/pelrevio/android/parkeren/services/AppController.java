/*
 * Holds the endpoint addresses: two fixed locations.xml files, the parking locations and counters
 * services, and the nearby-search endpoint.
 */
package com.pelrevio.android.parkeren.services;

public class AppController {

  public final static String locationsURLDUMMY =
      "https://betaapps.vendor.example/public/520db020-1895-11e4-8c21-0800200c9a66/locations.xml";

  public static String HOMEURL =
      "https://code.vendor.example/git/node/blob/resources/assets/locations.xml";

  /**
   * GetLocationsService and GetDynamicsService copy this and dynamicsURL into static finals when
   * their classes load, so reassigning these fields later does not reach them.
   */
  public static String locationsURL = "https://dynamic-content.parking.example/services/parkinglocations.svc/";

  public static String dynamicsURL = "https://dynamic-content.parking.example/services/counters.svc/";

  public static String placesURL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";

}
