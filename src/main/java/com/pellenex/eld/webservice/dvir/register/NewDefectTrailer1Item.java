/*
 * Marks a first-trailer defect item; BaseInspection type code 1 selects it.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.orm.dsl.Table;

@Table
public class NewDefectTrailer1Item extends NewItem {

}
