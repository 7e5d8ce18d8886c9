/*
 * Marks a third-trailer defect item; BaseInspection type code 3 selects it.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.orm.dsl.Table;

@Table
public class NewDefectTrailer3Item extends NewItem {

}
