package com.pellenex.eld.dvir.register.holder;

/**
 * Row data of a defects header: type 0 is the tractor, 1 to 3 the trailers; checked tells
 * whether defects were found.
 */
public class DefectHeaderObject {

    public int type;
    public boolean checked;

    public DefectHeaderObject(int type, boolean checked) {
        this.type = type;
        this.checked = checked;
    }
}
