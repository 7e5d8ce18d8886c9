/*
 * Named list of LocationAddress, letting Gson deserialize the results array.
 */
package com.pellenex.eld.webservice.location;

import java.util.ArrayList;

public class ListLocationAddress extends ArrayList<LocationAddress>{}
