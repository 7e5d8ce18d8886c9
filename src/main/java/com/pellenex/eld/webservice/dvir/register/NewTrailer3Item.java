/*
 * Tags the third trailer's number item; getNewTrailerItem(2) and removeTrailer(3) select it.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.orm.dsl.Table;
import com.pellenex.eld.webservice.dvir.inspections.Item;

@Table
public class NewTrailer3Item extends NewItem {
    public NewTrailer3Item() {

    }

    public NewTrailer3Item(Item item) {
        super(item);
    }


}
