/*
 * Holds one duty-status interval that is validated at construction and carries its precomputed
 * length, plus one mutable flag.
 */
package com.pellenex.eld.hos.util;

import com.pellenex.eld.rules.DutyStatus;

import java.io.Serializable;
import java.util.Date;

public class HosEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private DutyStatus status;
	private Date begin;
	private Date end;
	private int timeSeconds;
	private long timeMiliSeconds;
	/**
	 * Defaults to false and is the only field that changes after construction.
	 */
	private boolean clusterOffSb;

	public HosEvent(DutyStatus status, Date begin, Date end) {
		// valida status
		if (status == null) {
			throw new IllegalArgumentException("status can't be null!");
		}
		
		// valida begin
		if (begin == null) {
			throw new IllegalArgumentException("begin date can't be null!");
		}
		
		// valida end
		if (end == null) {
			throw new IllegalArgumentException("end date can't be null!");
		}
		
		// datas
		if (!(begin.before(end) || begin.equals(end))) {
			throw new IllegalArgumentException("end date must be after begin date!");
		}
		
		this.begin = begin;
		this.end = end;
		this.status = status;
		// The lengths are fixed here, but the Date objects are stored as given, so later changes
		// to them do not update these values.
		this.timeMiliSeconds = end.getTime() - begin.getTime();
		// Truncates toward zero, so 1999 ms gives 1.
		this.timeSeconds = Long.valueOf(timeMiliSeconds / 1000).intValue();
	}

	public DutyStatus getStatus() {
		return this.status;
	}

	public Date getBegin() {
		return this.begin;
	}

	public Date getEnd() {
		return this.end;
	}

	public int getTimeSeconds() {
		return this.timeSeconds;
	}

	public long getTimeMiliSeconds() {
		return timeMiliSeconds;
	}

	public boolean isClusterOffSb() {
		return clusterOffSb;
	}

	public void setClusterOffSb(boolean clusterOffSb) {
		this.clusterOffSb = clusterOffSb;
	}

	@Override
	public String toString() {
		// Prints the status and whole seconds, such as the status followed by ":3600".
		return this.status + ":" + this.timeSeconds;
	}
}
