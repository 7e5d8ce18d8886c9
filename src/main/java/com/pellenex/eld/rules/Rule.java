/*
 * Stateful rule fed records through applyRecord; the update methods then add its latest results to
 * lists and a Deadline that the caller supplies.
 */
package com.pellenex.eld.rules;

import java.util.List;

public interface Rule {
	
	public void applyRecord(Record record);

	public void updateViolationList(List<ViolationData> violationList);
	
	public void updateResetList(List<RestartData> restartList);

	public void updateDeadline(Deadline deadline);

}
