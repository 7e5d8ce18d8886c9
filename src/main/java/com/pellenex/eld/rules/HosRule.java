/*
 * Contract for a serializable hours-of-service rule: it runs one record at a time, offers passes
 * over whole record lists before and after, and reports violations, resets and clock summaries for
 * a given time.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface HosRule extends Serializable{
	
	public List<Record> preProcessRecords(List<Record> records);
	
	public List<Record> postProcessRecords(List<Record> records);
	
	//processes a single record
	void run(Record record);
	
	public List<ViolationData> getViolations();
	
	public List<RestartData> getResets();
	
	public List<RestartData> getRealResets();
	
	public Map<Clock, ClockData> summarize(Date dateTime);
	
	public Map<ClockBreak, ClockBreakData> summarizeBreak(Date dateTime);
}
