/*
 * Marks a second-trailer defect item; BaseInspection type code 2 selects it.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.orm.dsl.Table;

@Table
public class NewDefectTrailer2Item extends NewItem {

}
