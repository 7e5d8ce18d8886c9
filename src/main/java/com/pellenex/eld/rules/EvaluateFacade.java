/*
 * Builds a rule list in init from a carrier type and a cycle, then feeds records through every
 * rule and returns a fresh Deadline that each rule receives through updateDeadline. lastDate
 * persists across calls, so each later batch or record must not be earlier than the latest time
 * already seen; otherwise OrderException is thrown. init must run before evaluation, because
 * ruleList and cycle are set there.
 */
package com.pellenex.eld.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EvaluateFacade {
	private Date lastDate = null;
	private CarrierType carriertype = null;
	private Cycle cycle = null;
	private List<Rule> ruleList = null;
	
	/**
	 * Both names must match enum constants exactly, or valueOf throws IllegalArgumentException.
	 * The cycle is resolved first because CycleRule receives it.
	 */
	public void init(String carrierName, String cycleName, int cycleMinutes) {
		if (Cycle.valueOf(cycleName) == Cycle.C60H7DAYS) {
			cycle = Cycle.C60H7DAYS;
		}
		if (Cycle.valueOf(cycleName) == Cycle.C70H8DAYS) {
			cycle = Cycle.C70H8DAYS;
		}
		if (CarrierType.valueOf(carrierName) == CarrierType.PASSENGERS) {
			this.setCarriertype(CarrierType.PASSENGERS);
			ruleList = new ArrayList<>();
			ruleList.add(new CycleRule(cycle, cycleMinutes));
			ruleList.add(new FifteenTenHourRule());
		}
		if (CarrierType.valueOf(carrierName) == CarrierType.PROPERTIES) {
			this.setCarriertype(CarrierType.PROPERTIES);
			ruleList = new ArrayList<>();
			ruleList.add(new CycleRule(cycle, cycleMinutes));
			ruleList.add(new ForteenElevenHourRule());
		}
	}
	
	public Deadline executeEvaluation(final List<Record> records, final List<ViolationData> violationList,
			final List<RestartData> resetList) {
		// Sorts the caller's list in place. Only its first record is checked against lastDate, and
		// lastDate then moves to the last record.
		Collections.sort(records);
		if (lastDate == null) {
			if (!records.isEmpty()) lastDate = records.get(records.size()-1).getDatetimeOccurrence();
		} else {
			if (!records.isEmpty()) {
				if (records.get(0).getDatetimeOccurrence().getTime() < lastDate.getTime()) {
					throw new OrderException();
				}
				lastDate = records.get(records.size()-1).getDatetimeOccurrence();
			}
		}
		Deadline deadline = new Deadline(cycle);
		for (Record r : records) {
			for (Rule rule : ruleList) {
				rule.applyRecord(r);
				rule.updateViolationList(violationList);
				rule.updateResetList(resetList);
				rule.updateDeadline(deadline);
			}
		}
		return deadline;
	}
	
	/**
	 * Single-record variant: it checks order the same way but gives the rules no reset list to
	 * update.
	 */
	public Deadline executeEvaluation(final Record record, final List<ViolationData> violationList) {
		if (lastDate == null) {
			lastDate = record.getDatetimeOccurrence();
		} else {
			if (record.getDatetimeOccurrence().getTime() < lastDate.getTime()) {
				throw new OrderException();
			}
			lastDate = record.getDatetimeOccurrence();
		}
		Deadline deadline = new Deadline(cycle);
		for (Rule rule : ruleList) {
			rule.applyRecord(record);
			rule.updateViolationList(violationList);
			rule.updateDeadline(deadline);
		}
		return deadline;
	}
	
	public CarrierType getCarriertype() {
		return carriertype;
	}

	public void setCarriertype(CarrierType carriertype) {
		this.carriertype = carriertype;
	}
}
