/*
 * Another named LocationAddress list, with the same shape as ListLocationAddress.
 */
package com.pellenex.eld.webservice.location;

import java.util.ArrayList;

public class ListResults extends ArrayList<LocationAddress>{}
