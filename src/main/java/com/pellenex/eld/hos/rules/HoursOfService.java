/*
 * Runs the hours-of-service rule engines over a driver's duty records and merges their clocks into
 * deadline results, with separate paths for the US and Canadian rule sets. Each evaluation pads
 * the records with an OFF_DUTY event 72 hours before the first one, builds a fresh list of rule
 * objects, feeds every record through each rule, and collects each rule's clocks, break clocks,
 * violations and restarts. The caller's violation and restart lists are filled in place and then
 * sorted by date. MergeClocksService and MergeClocksOffService then reduce the collected clocks to
 * one entry per clock.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.hos.rules.ca.T10HoursOffDutyRule;
import com.pellenex.eld.hos.rules.ca.T16HoursRule;
import com.pellenex.eld.hos.rules.ca.T16HoursSplitSleeperBerthRule;
import com.pellenex.eld.hos.rules.ca.T24HourOffDutyRule;
import com.pellenex.eld.hos.rules.ca.T60NOnDuttyRule;
import com.pellenex.eld.hos.rules.us.TFifteenTenHourRule;
import com.pellenex.eld.hos.rules.us.TFourteenElevenHourRule;
import com.pellenex.eld.hos.util.HosDateUtil;
import com.pellenex.eld.rules.CarrierType;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockBreak;
import com.pellenex.eld.rules.ClockBreakData;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.Cycle;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.rules.DisplayClockBreak;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.EvaluateFacade;
import com.pellenex.eld.rules.HosRule;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.ResultClocks;
import com.pellenex.eld.rules.TCycleRule;
import com.pellenex.eld.rules.ViolationData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HoursOfService implements  Serializable {
	
	private static final long serialVersionUID = 1L;
	private EvaluateFacade ef;
	/**
	 * Both cycles are checked in the constructor: usCycle must belong to country US and caCycle to
	 * CA, compared case-insensitively. caCycle decides which Canadian cycle rule setupRulesCA
	 * adds.
	 */
	private Cycle usCycle;
	private Cycle caCycle;
	private static final String  US = "US"; 
	private static final String  CA = "CA";
	/**
	 * Replaced by every setupRulesUS or setupRulesCA call, so it only holds the rule list of the
	 * most recent evaluation.
	 */
	private List<HosRule> rules;
	/**
	 * Set to PROPERTIES at the start of every executeUSRules call, so setupRulesUS always picks
	 * TFourteenElevenHourRule on that path.
	 */
	private CarrierType usCarrierType = null;
	/**
	 * Start of the driver's day in seconds after midnight, from 0 to 86399. It is passed to the
	 * rules and to the padding start-date computation.
	 */
	private int startingTime = 0;
	
	
	
	/**
	 * HoursOfService Constructor
	 * 
	 * @param _usCycle name of a US cycle, e.g. "C70H8DAYS"
	 * @param _caCycle "CA_C120H14DAYS" or "CA_C70H7DAYS"
	 * @param _startingTime number of seconds from midnight 
	 */
	private HoursOfService(String _usCycle,String _caCycle, int _startingTime) {
		
		// The field is written before the range check below. If that check fails the constructor
		// throws, so no instance ever keeps an out-of-range value.
		this.startingTime = _startingTime; 
		// Cycle is an enum, so an unknown name makes valueOf throw IllegalArgumentException
		// itself. A known name from the wrong country is rejected by the country check that
		// follows.
		if (_usCycle == null || Cycle.valueOf(_usCycle) == null)
		{
			throw new IllegalArgumentException("The US Cycle must be valid!");
		}
		else
		{
			if (!Cycle.valueOf(_usCycle).getCountry().equalsIgnoreCase(US))
			{
				throw  new IllegalArgumentException("The second argument must be a US Cycle!");
			}
		}
		
		if (_caCycle == null || Cycle.valueOf(_caCycle) == null)
		{
			throw new IllegalArgumentException("The Canada Cycle must be valid!");
		}
		else
		{
			if (!Cycle.valueOf(_caCycle).getCountry().equalsIgnoreCase(CA))
			{
				throw  new IllegalArgumentException("The third argument must be a Canada Cycle!");
			}
		}
		this.usCycle = Cycle.valueOf(_usCycle);
		this.caCycle = Cycle.valueOf(_caCycle);
		// 86399 = 23*3600 + 59*60 + 59, which is 23:59:59. Both ends of the range are accepted.
		if (_startingTime < 0 || _startingTime > 86399)
		{
			throw new IllegalArgumentException("The starting time must be between 00:00:00 and 23:59:59 (in seconds)!");
		}else
		{
			this.startingTime = _startingTime;
		}
		
		ef = new EvaluateFacade();
		ef.init(CarrierType.PROPERTIES.name(), _usCycle, this.startingTime);
		
	}
	
	/**
	 * Get instance for HoursOfService
	 * 
	 * @param _usCycle name of a US cycle, e.g. "C70H8DAYS"
	 * @param _caCycle "CA_C120H14DAYS" or "CA_C70H7DAYS"
	 * @param _startingTime number of seconds from midnight
	 * @return a instance of HoursOfService
	 */
	public static HoursOfService getInstance(String _usCycle, String _caCycle, int _startingTime) {
		// Each call builds a new, independent engine, and nothing is cached between calls.
		return new HoursOfService(_usCycle, _caCycle,_startingTime);
	}
	
	
	/**
	 * Checks its arguments, then runs the US rules on padded records. A null or empty record list
	 * is allowed and yields only the padding OFF_DUTY event. When finishDate is later than the
	 * last record, a closing record with the last duty status is appended at finishDate. Example:
	 * the last record is ON_DUTY at 14:00 and finishDate is 16:30, so ON_DUTY at 16:30 is added.
	 */
	public Deadline executeEvaluation(List<Record> _listRecords, Date _finishDate, 
			List<ViolationData> _violations, List<RestartData> _restarts) {
		
		if (_finishDate == null) throw new IllegalArgumentException("The finishDate must not be empty");
		if (_violations == null) throw new IllegalArgumentException("The violation list must not be null"); 
		if (_restarts == null) throw new IllegalArgumentException("The resets list must not be null");
		
		//For Algorithm Purposes we add a Off EVENT
		List<Record> newEvents = addOffEvent(_listRecords, _finishDate);
		
		//Calling US Clocks
		if (!newEvents.isEmpty()) {
			List<Record> newRec = new ArrayList<Record>();
			for (Record rec: newEvents) 
				newRec.add(rec);
			
			Record last = newRec.get(newRec.size()-1);
			
					// Nothing is appended when finishDate equals or precedes the last record.
					// Records dated after finishDate stay in the list.
					if (_finishDate.after(last.getDatetimeOccurrence())) {
						newRec.add(new Record(_finishDate, last.getDutyStatus()));
					}
			
			newEvents = newRec;
		}
		// The Deadline is built from the per-clock minimum maps, not from the all-clocks maps that
		// executeUSRules also fills.
		return MergeClocksService.usClocks(executeUSRules(newEvents, _finishDate, _violations, _restarts));
		
	}
	
	/**
	 * Execute CA Rules Evaluation
	 * 
	 * @param _listRecords: List of records
	 * @param _finishDate: the date to run
	 * @param _violations: to put all the violation data
	 * @param _restarts: to put all restart data
	 * @param _sixtyHours: boolean indicator
	 * @param _extendedHours: boolean indicator
	 * @param _displayClockBreak: break display settings for the CA rules
	 * @return a CaDeadline object
	 */
	public CaDeadline executeCAEvaluation(List<Record> _listRecords, Date _finishDate, 
			List<ViolationData> _violations, List<RestartData> _restarts,boolean _sixtyHours,boolean _extendedHours, DisplayClockBreak _displayClockBreak) {
		// Padding happens inside executeCARules, which adds the 72-hour OFF_DUTY event but no
		// closing record at finishDate.
		return MergeClocksService.caClocks(executeCARules(_listRecords,
				_finishDate, _violations, _restarts,_sixtyHours,_extendedHours, _displayClockBreak));
	}
	
	/**
	 * Execute US Rules Evaluation
	 * 
	 * @param _listRecords List of records
	 * @param _finishDate the date to run
	 * @param _violations to put all the violation data
	 * @param _restarts to put all restart data
	 * @return the max time left by clock
	 */
	public ResultClocks executeUSRules(List<Record> _listRecords, Date _finishDate, 
			List<ViolationData> _violations, List<RestartData> _restarts) {
		
		ResultClocks dataHos = new ResultClocks();
		
		
		
		usCarrierType = CarrierType.PROPERTIES;
		
		if (_finishDate == null) throw new IllegalArgumentException("The finishDate must not be empty");
		if (_violations == null) throw new IllegalArgumentException("The violation list must not be null"); 
		if (_restarts == null) throw new IllegalArgumentException("The resets list must not be null");
		List<ClockData> clocks = new ArrayList<ClockData>();
		List<ClockBreakData> clockBreakData =  new ArrayList<ClockBreakData>();
		// Rules are chained: each rule's postProcessRecords output replaces _listRecords, so the
		// next rule's preProcessRecords sees the records as the previous rule left them. Order
		// therefore matters, and the cycle rule always runs before the shift rule.
		for (HosRule re: setupRulesUS(this.usCycle, this.usCarrierType))
		{
			  List<Record> rr = re.preProcessRecords(_listRecords);
			  for (Record record:  rr)
			  {
				  re.run(record);
			  }
			  _listRecords = re.postProcessRecords(rr);
			  
			  // summarize and summarizeBreak may return null. A null map is skipped and
			  // contributes no clocks.
			  Map<Clock, ClockData> data = re.summarize(_finishDate);
			  if (data != null) clocks.addAll(data.values());
			  // Results are appended to the caller's lists, so entries already present are kept
			  // and sorted together with the new ones.
			  _violations.addAll(re.getViolations());
			  _restarts.addAll(re.getResets());
			  
			  Map<ClockBreak, ClockBreakData> dd = re.summarizeBreak(_finishDate);
			 
			  if (dd != null) clockBreakData.addAll(dd.values());
		}
		sortViolations(_violations);
		sortRestarts(_restarts);

		// mapClockAll keeps, for each US clock, the entry from the last rule that reported it.
		// mapClock keeps the entry with the fewest seconds left. Example: two entries of 7200 s
		// then 3600 s for one clock put 3600 in both. In the order 3600 s then 7200 s, mapClockAll
		// gets 7200 and mapClock gets 3600.
		dataHos.setMapClockAll(MergeClocksService.getClocks(clocks, "US"));
		dataHos.setMapClock(	MergeClocksService.merge(clocks,"US"));
		dataHos.setMapClockBreakAll(MergeClocksOffService.getClocks(clockBreakData, "US"));
		dataHos.setMapClockBreak(MergeClocksOffService.merge(clockBreakData,"US"));
		
		return dataHos;
	}
	
	// CANADA
	/**
	 * Execute CA Rules
	 * 
	 * @param _listRecords list of records
	 * @param _finishDate to run the algorithm in this date
	 * @param _violations 
	 * @param _restarts
	 * @param _sixtyHours
	 * @param _extendedHours
	 * @return a map with the results
	 */
	protected Map<Clock, ClockData> executeCARulesOld(List<Record> _listRecords, Date _finishDate, 
			List<ViolationData> _violations, List<RestartData> _restarts,boolean _sixtyHours,boolean _extendedHours) {
		
		// Same flow as executeCARules, but it returns only the merged clock map, with no break
		// clocks. It also builds T10HoursOffDutyRule without a break-display setting.
		List<Record> newEvents = addOffEvent(_listRecords, _finishDate);
		List<ClockData> clocks = new ArrayList<ClockData>();
		Map<Clock, ClockData> data;
				List<HosRule> ruleCA = setupRulesCA(_sixtyHours,_extendedHours,null);
				HosRule cs = new T10HoursOffDutyRule(startingTime, _sixtyHours, _extendedHours); //1.part
				
				for (Record es:_listRecords)
					cs.run(es);
					  
			data = cs.summarize(_finishDate);
			if (data != null) clocks.addAll(data.values());
			_violations.addAll(cs.getViolations());
			_restarts.addAll(cs.getResets());
			
			for (HosRule r: ruleCA)
			{
				for (Record record: newEvents)
				{

					r.run(record);
				}
				
				data = r.summarize(_finishDate);
				if (data != null) clocks.addAll(data.values());
				_violations.addAll(r.getViolations());
				_restarts.addAll(r.getResets());
			}
			
			 sortViolations(_violations);
			 sortRestarts(_restarts);
			 
			 Map<Clock, ClockData> res = MergeClocksService.merge(clocks,"CA");
			 
			 Map<Clock, ClockData> results =  MergeClocksService.merge(res.values(),"CA");
			 return results;
	}
	
	
	/**
	 * Execute the caRules
	 * 
	 * @param _listRecords list of records
	 * @param _finishDate end date to run the algorithm
	 * @param _violations is the list of violations
	 * @param _restarts is the list of restarts
	 * @param _sixtyHours CA rule
	 * @param _extendedHours CA rule
	 * @param _displayClockBreak : display the CA break
	 * @return the max time left of clock
	 */
	protected ResultClocks executeCARules(List<Record> _listRecords, Date _finishDate, 
			List<ViolationData> _violations, List<RestartData> _restarts,boolean _sixtyHours,boolean _extendedHours, DisplayClockBreak _displayClockBreak) {
		
		
		// newEvents, sorted and padded, feeds the rules from setupRulesCA. The T10HoursOffDutyRule
		// below iterates _listRecords exactly as given, so _listRecords must not be null on this
		// path.
		List<Record> newEvents = addOffEvent(_listRecords, _finishDate);
		List<HosRule> ruleCA = setupRulesCA(_sixtyHours,_extendedHours,_displayClockBreak);
		ResultClocks dataClocks = new ResultClocks();
		
		// Runs before every other CA rule and is summarized on its own. Its clocks, break clocks,
		// violations and restarts go into the same collections as the later rules' results.
		HosRule cs = new T10HoursOffDutyRule(startingTime, _sixtyHours, _extendedHours,_displayClockBreak); //1.part
		
		for (Record es:_listRecords)
			cs.run(es);
		
				  
		Map<Clock, ClockData> data = cs.summarize(_finishDate);
		Map<ClockBreak, ClockBreakData> dataClockBreak = cs.summarizeBreak(_finishDate);
		
		List<ClockData> clocks = new ArrayList<ClockData>();
		List<ClockBreakData> clocksBreak = new ArrayList<ClockBreakData>();
		if (data != null) clocks.addAll(data.values());
		if (dataClockBreak != null) clocksBreak.addAll(dataClockBreak.values());
		
		_violations.addAll(cs.getViolations());
		_restarts.addAll(cs.getResets());
		
		// Each rule receives the full padded list. Unlike the US path, there is no pre- or
		// post-processing and no passing of records from one rule to the next.
		for (HosRule r: ruleCA)
		{
			for (Record record: newEvents)
			{

				r.run(record);
			}
			
			data = r.summarize(_finishDate);
			if (data != null) clocks.addAll(data.values());
			_violations.addAll(r.getViolations());
			_restarts.addAll(r.getResets());
			dataClockBreak = r.summarizeBreak(_finishDate);
			
			if (dataClockBreak != null) clocksBreak.addAll(dataClockBreak.values());
			
			
		}
		
		 sortViolations(_violations);
		 sortRestarts(_restarts);
		 
		 // Reduces to one entry per CA clock, keeping the fewest seconds left; the second merge
		 // runs over those already-unique values. Only mapClock and the two break maps are set on
		 // the result.
		 Map<Clock, ClockData> res = MergeClocksService.merge(clocks,"CA");
		 
		 Map<Clock, ClockData> results =  MergeClocksService.merge(res.values(),"CA");
		 dataClocks.setMapClock(results);
		 dataClocks.setMapClockBreakAll(MergeClocksOffService.getClocks(clocksBreak, "CA"));
		 dataClocks.setMapClockBreak(MergeClocksOffService.merge(clocksBreak,"CA"));
		 return dataClocks;
	}
	
	/**
	 * Add a OFF event to make relations about the data
	 * 
	 * @param _listRecords list of records
	 * @param _finishDate end date
	 * @return the new list of records
	 */
	private  List<Record> addOffEvent(List<Record> _listRecords, Date _finishDate )
	{
		
		Date _startDate = HosDateUtil.getStartDate(_finishDate, startingTime);
		List<Record> records = new ArrayList<Record>();

			if(_listRecords != null && !_listRecords.isEmpty() ){
				
				// Sorting a copy leaves the caller's list in its original order.
				records.addAll(_listRecords);
				Collections.sort(records);
				// After sorting, index 0 holds the earliest record. The OFF_DUTY event goes 72
				// hours (259,200,000 ms) before it and is inserted at the front, so the list stays
				// ascending. Example: a first record at 08:00 on day 10 gives OFF_DUTY at 08:00 on
				// day 7.
				Date datetimeOccurrence = records.get(0).getDatetimeOccurrence();
				Date datetimeOccurrence2 = 
						new Date(datetimeOccurrence.getTime()-(60*60*72*1000));
				records.add(0, new Record(datetimeOccurrence2, DutyStatus.OFF_DUTY));
				
			}else{
				// With no records, the single OFF_DUTY event is placed 72 hours before the day
				// start that HosDateUtil derives from finishDate and startingTime.
				Date datetimeOccurrence = new Date(_startDate.getTime()-(60*60*72*1000));
				records.add(new Record(datetimeOccurrence, DutyStatus.OFF_DUTY));
			}
		
		
		return records;
	}
	
	
	/**
	 * Setup US rules
	 * 
	 * @param _periodType: the US cycle
	 * @param _carrierType: PASSENGERS or PROPERTIES
	 * @return
	 */
	private List<HosRule> setupRulesUS(Cycle _periodType, CarrierType _carrierType){
		
		// The cycle rule is added first, so executeUSRules always runs it before the shift rule. A
		// carrier type other than PASSENGERS or PROPERTIES adds no shift rule, which leaves only
		// the cycle rule.
		rules = new ArrayList<HosRule>();
		HosRule ruleCycle  = new TCycleRule(_periodType, startingTime);
		HosRule rule = null;
		rules.add(ruleCycle);
		
		if(CarrierType.PASSENGERS == _carrierType){
			rule = new TFifteenTenHourRule(startingTime);
		}
		else if (CarrierType.PROPERTIES == _carrierType){
			rule = new TFourteenElevenHourRule();
		}
		if(null != rule) rules.add(rule);
		
		return rules;
	}
	
	/**
	 * Initialize CA HoS Rules
	 * @param sixtyHour : if is true this means that it is a sixtyHour Cycle
	 * @param extended : if is true this means that it is a extended
	 * @param displayClockBreak
	 * @return
	 */
	private List<HosRule> setupRulesCA(boolean sixtyHour,boolean extended,DisplayClockBreak displayClockBreak){
		
		// The resulting order is: 24-hour off-duty rule, split sleeper-berth rule (only when
		// sixtyHour is false), the cycle rule matching caCycle, then either the 60N on-duty rule
		// or the 16-hour rule. Example: sixtyHour false with CA_C70H7DAYS yields four rules, and
		// sixtyHour true yields three.
		rules = new ArrayList<HosRule>();
		
		CaDeadline cad =  new CaDeadline();
		cad.cleanSplitTime();
		HosRule sc24 = new T24HourOffDutyRule(startingTime,caCycle); //2. Part
		rules.add(sc24);
		
		//3. Part
		if (!sixtyHour)
		{
			HosRule sleeperBerth = new T16HoursSplitSleeperBerthRule(startingTime,extended);
			rules.add(sleeperBerth);
		}
		
		
		// caCycle is always a CA cycle, as the constructor checks. A CA cycle other than these two
		// adds no cycle rule.
		if(caCycle == Cycle.CA_C120H14DAYS )  {
			HosRule ruleCycle14  = new TCycleRule(Cycle.CA_C120H14DAYS, startingTime);
			rules.add(ruleCycle14);
		}
		
		if(caCycle == Cycle.CA_C70H7DAYS )  {
			HosRule ruleCycle7  = new TCycleRule(Cycle.CA_C70H7DAYS, startingTime);
			rules.add(ruleCycle7);
		}
		
		if (sixtyHour)
		{
			// displayClockBreak reaches only this rule; T16HoursRule is built without it.
			HosRule rule16Hours = new T60NOnDuttyRule(startingTime, extended,displayClockBreak);
			rules.add(rule16Hours);
		}
		else
		{
			HosRule rule16Hours = new T16HoursRule(startingTime, extended);
			rules.add(rule16Hours);
		}
		
		return rules;
	}
	
	/**
	 * Sorts in place by ascending date. Collections.sort is stable, so entries with equal dates
	 * keep their insertion order. Every entry needs a non-null date, or compareTo throws
	 * NullPointerException.
	 */
	private void sortViolations(List<ViolationData> vType)
	{
		Collections.sort(vType, new Comparator<ViolationData>() {
			@Override
			public int compare( final ViolationData m1, final ViolationData m2 )
			{
				return m1.getDate().compareTo(m2.getDate());
			}
		});
	}
	
	/**
	 * Same in-place, stable, date-ascending ordering as sortViolations, applied to restarts.
	 */
	private void sortRestarts(List<RestartData> vType)
	{
		Collections.sort(vType, new Comparator<RestartData>() {
			@Override
			public int compare( final RestartData m1, final RestartData m2 )
			{
				return m1.getDate().compareTo(m2.getDate());
			}
		});
	}	
}
