/*
 * Lets Gson parse a JSON array directly into City objects.
 */
package com.pellenex.eld.webservice.city;

import java.util.ArrayList;

public class ListCity extends ArrayList<City> {
}
