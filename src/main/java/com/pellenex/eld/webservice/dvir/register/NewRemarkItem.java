/*
 * Tags the remark entry; BaseInspection.getNewRemark returns the first one.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.orm.dsl.Table;

@Table
public class NewRemarkItem extends NewItem {

}
