/*
 * Marks a truck defect item; type code 0 in BaseInspection lookups.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.orm.dsl.Table;

@Table
public class NewDefectItem extends NewItem {

}
