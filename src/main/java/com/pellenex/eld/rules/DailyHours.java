/*
 * Serializable per-day holder of a date and four time totals by duty status (off duty, sleeper
 * berth, driving, on duty), each a TimeLeft; the no-argument constructor leaves every field null
 * until its setter runs.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;
import java.util.Date;

public class DailyHours implements Serializable{
	
    private static final long serialVersionUID = 1L;
    
	private Date date;
	private TimeLeft offtime; // Off Duty time
    private TimeLeft sbtime; // Sleeper Berth time
    private TimeLeft dtime; // Driving time
    private TimeLeft ontime; // On Duty time

    public DailyHours( ) {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public TimeLeft getOfftime() {
        return offtime;
    }
 
    public void setOfftime(TimeLeft value) {
        this.offtime = value;
    }

    public TimeLeft getSbtime() {
        return sbtime;
    }

    public void setSbtime(TimeLeft value) {
        this.sbtime = value;
    }

    public TimeLeft getDtime() {
        return dtime;
    }
 
    public void setDtime(TimeLeft value) {
        this.dtime = value;
    }

    public TimeLeft getOntime() {
        return ontime;
    }

    public void setOntime(TimeLeft value) {
        this.ontime = value;
    }
}
