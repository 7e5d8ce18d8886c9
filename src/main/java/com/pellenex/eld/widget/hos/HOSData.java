/*
 * Holds one segment drawn on a grid: a row code, start and end columns, each with a quarter index,
 * a color and a timestamp string. It also carries a second set of columns and quarters, plus
 * newRow, for edits, and an optional dash pattern. The full constructor seeds newRow and the
 * edited fields from the originals, so both sets match until a setter changes one. Equality and
 * hashing depend only on dateTimeOccurrence.
 */
package com.pellenex.eld.widget.hos;

public class HOSData
{
    /**
     * Row codes for row and newRow; nothing here checks that a value stays within 0 to 3.
     */
    public static final int ROW_OFF = 0;
    public static final int ROW_SB = 1;
    public static final int ROW_D = 2;
    public static final int ROW_ON = 3;

    /**
     * Quarter indexes for the quarter fields; they are not range-checked either.
     */
    public static final int QUARTER_15 = 0;
    public static final int QUARTER_30 = 1;
    public static final int QUARTER_45 = 2;
    public static final int QUARTER_60 = 3;

    public int row;
    public int newRow;
    public int startColumn;
    public int endColumn;
    public int startQuarter;
    public int endQuarter;
    public int color;
    /**
     * Starts empty so isFake and equals can run on an instance built with the no-arg constructor.
     * A null passed to the constructor or setter makes both of them throw NullPointerException.
     */
    public String dateTimeOccurrence = "";
    public boolean editing = false;
    /**
     * Edited copies are independent of the originals: setting one set never updates the other.
     */
    public int editedStartColumn;
    public int editedEndColumn;
    public int editedStartQuarter;
    public int editedEndQuarter;
    public boolean useDash = false;
    /**
     * Null by default, matching useDash false.
     */
    public float[] dashInterval;

    /**
     * Leaves every int at 0 and the timestamp empty, so isFake returns false because "" lacks
     * "-0000".
     */
    public HOSData()
    {

    }

    /**
     * Copies row into newRow and each position into its edited twin, so an unedited segment reads
     * the same through both getter sets.
     */
    public HOSData(int row, int startColumn, int endColumn, int startQuarter, int endQuarter, int color, String dateTimeOccurrence)
    {
        this.row = row;
        this.newRow = row;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.startQuarter = startQuarter;
        this.endQuarter = endQuarter;
        this.color = color;
        this.dateTimeOccurrence = dateTimeOccurrence;

        editedStartColumn = startColumn;
        editedEndColumn = endColumn;
        editedStartQuarter = startQuarter;
        editedEndQuarter = endQuarter;
    }

    public int getRow()
    {
        return row;
    }

    /**
     * Changes only row; newRow keeps its earlier value.
     */
    public void setRow(int row)
    {
        this.row = row;
    }

    public int getNewRow()
    {
        return newRow;
    }

    public void setNewRow(int newRow)
    {
        this.newRow = newRow;
    }

    public int getStartColumn()
    {
        return startColumn;
    }

    public void setStartColumn(int startColumn)
    {
        this.startColumn = startColumn;
    }

    public int getEndColumn()
    {
        return endColumn;
    }

    public void setEndColumn(int endColumn)
    {
        this.endColumn = endColumn;
    }

    public int getStartQuarter()
    {
        return startQuarter;
    }

    public void setStartQuarter(int startQuarter)
    {
        this.startQuarter = startQuarter;
    }

    public int getEndQuarter()
    {
        return endQuarter;
    }

    public void setEndQuarter(int endQuarter)
    {
        this.endQuarter = endQuarter;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public String getDateTimeOccurrence()
    {
        return dateTimeOccurrence;
    }

    public void setDateTimeOccurrence(String dateTimeOccurrence)
    {
        this.dateTimeOccurrence = dateTimeOccurrence;
    }

    public int getEditedStartColumn()
    {
        return editedStartColumn;
    }

    public void setEditedStartColumn(int editedStartColumn)
    {
        this.editedStartColumn = editedStartColumn;
    }

    public int getEditedEndColumn()
    {
        return editedEndColumn;
    }

    public void setEditedEndColumn(int editedEndColumn)
    {
        this.editedEndColumn = editedEndColumn;
    }

    public int getEditedStartQuarter()
    {
        return editedStartQuarter;
    }

    public void setEditedStartQuarter(int editedStartQuarter)
    {
        this.editedStartQuarter = editedStartQuarter;
    }

    public int getEditedEndQuarter()
    {
        return editedEndQuarter;
    }

    public void setEditedEndQuarter(int editedEndQuarter)
    {
        this.editedEndQuarter = editedEndQuarter;
    }

    public boolean isUseDash()
    {
        return useDash;
    }

    /**
     * Can set true while dashInterval is still null, because only setDashInterval keeps the two in
     * step.
     */
    public void setUseDash(boolean useDash)
    {
        this.useDash = useDash;
    }

    public float[] getDashInterval()
    {
        return dashInterval;
    }

    /**
     * Derives useDash from the array: {10f, 5f} gives true, while an empty array or null gives
     * false.
     */
    public void setDashInterval(float[] dashInterval)
    {
        this.dashInterval = dashInterval;
        useDash = dashInterval != null && dashInterval.length > 0;
    }

    public boolean isEditing()
    {
        return editing;
    }

    public void setEditing(boolean editing)
    {
        this.editing = editing;
    }

    /**
     * True only when all four position fields are zero or negative and the timestamp contains
     * "-0000". Any positive column or quarter returns false, whatever the timestamp.
     */
    public boolean isFake()
    {
        return startColumn <= 0
                && endColumn <= 0
                && startQuarter <= 0
                && endQuarter <= 0
                && dateTimeOccurrence.contains("-0000");
    }

    /**
     * Compares timestamps only, so two segments on different rows with the same dateTimeOccurrence
     * count as equal in sets and maps. A null on the other side returns false; a null on this side
     * throws.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof HOSData))
        {
            return false;
        }

        HOSData hosData = (HOSData) obj;

        return dateTimeOccurrence.equals(hosData.dateTimeOccurrence);
    }

    /**
     * Hashes the same field equals compares, with null mapped to 0, so equal objects share a hash.
     */
    @Override
    public int hashCode()
    {
        return dateTimeOccurrence != null ? dateTimeOccurrence.hashCode() : 0;
    }
}
