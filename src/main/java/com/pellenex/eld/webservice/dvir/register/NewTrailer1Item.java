/*
 * Tags the first trailer's number item; getNewTrailerItem(0) and removeTrailer(1) select it.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.orm.dsl.Table;
import com.pellenex.eld.webservice.dvir.inspections.Item;

@Table
public class NewTrailer1Item extends NewItem {
    public NewTrailer1Item(Item item) {
        super(item);
    }

    public NewTrailer1Item() {

    }
}
