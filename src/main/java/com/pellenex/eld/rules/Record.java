/*
 * A timestamp paired with a duty status, where the status can be replaced later; records order by
 * timestamp alone, so sorting a list puts it in time order.
 */
package com.pellenex.eld.rules;

import java.util.Date;

public class Record implements Comparable<Record>{
	
	private Date datetimeOccurrence;
	private DutyStatus dutyStatus;
	
	public Record(Date datetimeOccurrence,DutyStatus dutyStatus) {
		super();
		this.datetimeOccurrence = datetimeOccurrence;
		this.dutyStatus = dutyStatus;
	}
	
	public Date getDatetimeOccurrence() {
		return datetimeOccurrence;
	}
	public DutyStatus getDutyStatus() {
		return dutyStatus;
	}
	
	public void setDutyStatus(DutyStatus dutyStatus) {
		this.dutyStatus = dutyStatus;
	}
	
	
	@Override
	public int compareTo(Record o) {
		// Compares the millisecond values instead of subtracting them, which avoids int overflow;
		// records with equal times compare as 0 whatever their duty status, and a null date throws
		// NullPointerException.
		if(this.datetimeOccurrence.getTime()<o.datetimeOccurrence.getTime()) return -1;
		else if(this.datetimeOccurrence.getTime()>o.datetimeOccurrence.getTime()) return 1;
		else return 0;
	}
	
	
}
