/*
 * Tags the second trailer's number item; getNewTrailerItem(1) and removeTrailer(2) select it.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.orm.dsl.Table;
import com.pellenex.eld.webservice.dvir.inspections.Item;

@Table
public class NewTrailer2Item extends NewItem {
    public NewTrailer2Item() {

    }

    public NewTrailer2Item(Item item) {
        super(item);
    }
}
