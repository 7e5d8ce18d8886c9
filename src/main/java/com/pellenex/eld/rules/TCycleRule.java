/*
 * Replays a driver's duty-status records in time order and tracks on-duty time inside a rolling
 * window of DAYS days. It raises a cycle violation when that time passes CYCLE while driving, and
 * logs a restart once consecutive off time reaches RESET. run charges each interval to the status
 * of the record before it, and cleanEvents then drops time that has slid out of the window.
 * summarize and summarizeBreak turn the running totals into time-left clocks for a given moment.
 */
package com.pellenex.eld.rules;

import com.pellenex.eld.hos.util.HosDateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCycleRule extends AbstractRule implements HosRule {
	private static final long serialVersionUID = 1L;

	private static final long _70H = HOUR_MILISEC * 70;
	private static final long _24H = HOUR_MILISEC * 24;

	/**
	 * Limits default to 120h, 14 days and 72h, and the constructor overwrites them per cycle. Any
	 * other cycle value keeps these defaults and leaves the violation, restart and clock types
	 * null.
	 */
	private long CYCLE = HOUR_MILISEC * 120;
	private int DAYS = 14;
	private long RESET = HOUR_MILISEC * 72;

	private String country = "US";
	
	/**
	 * Off-duty plus sleeper time since the last on-duty interval, in milliseconds.
	 */
	private long consecOffTime;
	/**
	 * On-duty milliseconds inside the current window. It drops to zero on reset and shrinks as
	 * cleanEvents trims old intervals.
	 */
	private long onDutyTime;
	/**
	 * On-duty milliseconds since the last 24 consecutive hours off. The rolling window never trims
	 * it.
	 */
	private long onDutyTime24off;
	private long windowStart;

	/**
	 * On-duty intervals in the order run appended them, oldest first. cleanEvents relies on this
	 * order to stop at the first interval inside the window.
	 */
	private List<Elapsed> onDutyEvents;

	/**
	 * Keeps the cycle violation from being recorded again until a reset clears it.
	 */
	private boolean inViolation;
	
	private Violation violation;
	private Restart restart;
	private Clock clock;
	private ClockBreak clockBreak;

	public TCycleRule(Cycle cycle, int startingTime) {
		super();
		this.startingTime = startingTime;
		
		switch (cycle) {
		case CA_C120H14DAYS:
			this.CYCLE = HOUR_MILISEC * 120;
			this.DAYS = 14;
			this.RESET = HOUR_MILISEC * 72;
			violation = Violation.CYCLE_14DAYS_120H_VIOLATION;
			restart = Restart.CONSECUTIVE_72H_CONSECUTIVE_REST_RESTART;
			clock = Clock.CA_120H_14DAYS_CYCLE_LEFT;
			clockBreak = ClockBreak.CA_BREAK_REQUIRED_CYCLE_72H;
			country = "CA";

			break;
		case CA_C70H7DAYS:
			this.CYCLE = HOUR_MILISEC * 70;
			this.DAYS = 7;
			this.RESET = HOUR_MILISEC * 36;
			violation = Violation.CYCLE_7DAYS_70H_VIOLATION;
			restart = Restart.CONSECUTIVE_36H_CONSECUTIVE_REST_RESTART;
			clock = Clock.CA_70H_7DAYS_CYCLE_LEFT;
			clockBreak = ClockBreak.CA_BREAK_REQUIRED_CYCLE_36H;
			country = "CA";

			break;
		case C60H7DAYS:
			this.CYCLE = HOUR_MILISEC * 60;
			this.DAYS = 7;
			this.RESET = HOUR_MILISEC * 34;
			violation = Violation.DRIVING_CYCLE_RULE_VIOLATION;
			restart = Restart.DRIVING_CYCLE_RULE_RESTART;
			clock = Clock.US_CYCLE;
			clockBreak = ClockBreak.US_BREAK_REQUIRED_CYCLE;
			country = "US";

			break;
		case C70H8DAYS:
			this.CYCLE = HOUR_MILISEC * 70;
			this.DAYS = 8;
			this.RESET = HOUR_MILISEC * 34;
			violation = Violation.DRIVING_CYCLE_RULE_VIOLATION;
			restart = Restart.DRIVING_CYCLE_RULE_RESTART;
			clock = Clock.US_CYCLE;
			clockBreak = ClockBreak.US_BREAK_REQUIRED_CYCLE;
			country = "US";

			break;
		default:
			break;
		}
		
	}

	@Override
	public void run(Record rec) {

		// The first record only opens the timeline. Nothing is charged until a second record gives
		// an interval length.
		if (this.previous == null) {
			this.previous = rec;
			this.startDate = HosDateUtil.getStartDate(rec
					.getDatetimeOccurrence(), startingTime);
			onDutyTime = 0;
			consecOffTime = 0;
			onDutyEvents = new ArrayList<Elapsed>();
			inViolation = false;
			onDutyTime24off = 0;

			return;
		}

		// The window is computed from the new record's time, which is the end of the interval
		// being charged.
		windowStart = getWindowStart(rec.getDatetimeOccurrence(),
				this.startingTime).getTime();
		long diff = rec.getDatetimeOccurrence().getTime()
				- previous.getDatetimeOccurrence().getTime();

		// The interval from previous to rec is charged to previous's status. For example, previous
		// DRIVING at 08:00 and rec at 10:00 add 2h to both on-duty totals and append an
		// Elapsed(08:00, 2h).
		switch (previous.getDutyStatus()) {
		case DRIVING:
			consecOffTime = 0;
			onDutyTime += diff;
			onDutyTime24off += diff;
			onDutyEvents.add(new Elapsed(previous.getDatetimeOccurrence().getTime(), diff));
			break;

		case ON_DUTY_NOT_DRIVING:
			consecOffTime = 0;
			onDutyTime += diff;
			onDutyTime24off += diff;
			onDutyEvents.add(new Elapsed(previous.getDatetimeOccurrence().getTime(), diff));
			break;

		case OFF_DUTY:
			consecOffTime += diff;
			break;

		case SLEEPER_BERTH:
			consecOffTime += diff;
			break;

		default:
			break;
		}

		// Trimming runs after the new interval is added, so onDutyTime matches the window before
		// the limits are checked.
		cleanEvents();

		if (consecOffTime >= _24H) {
			onDutyTime24off = 0;
		}

		// A full reset empties the window total and allows a new cycle violation.
		if (consecOffTime >= RESET) {
			onDutyTime = 0;
			onDutyEvents.clear();
			inViolation = false;
			// A restart, stamped with previous's time, is recorded only when the ordinal of
			// previous's status is above 1.
			if (previous.getDutyStatus().ordinal() > 1) {
				resets.add(new RestartData(restart, previous.getDatetimeOccurrence()));
				onDutyTime = 0;
				onDutyEvents.clear();
			}
		}

		// Only driving counts here: on-duty not-driving time can push onDutyTime over CYCLE
		// without a violation.
		if (onDutyTime > CYCLE
				&& !inViolation
				&& previous.getDutyStatus() == DutyStatus.DRIVING) {

			// Backs up to the moment the limit was crossed. CYCLE 70h and onDutyTime 71h at 12:00
			// give 11:00, moved forward to previous's time if the crossing came earlier.
			Date violDate = new Date(rec.getDatetimeOccurrence().getTime()
					- (onDutyTime - CYCLE));
			if (violDate.before(previous.getDatetimeOccurrence())) {
				violDate = previous.getDatetimeOccurrence();
			}
			violations.add(new ViolationData(violation, violDate));
			inViolation = true;
		}

		// 14-day cycle: driving after 70h on duty without 24h off is a violation
		if (DAYS == 14 && onDutyTime24off > _70H
				&& previous.getDutyStatus() == DutyStatus.DRIVING) {

			Date violDate = new Date(rec.getDatetimeOccurrence().getTime()
					- (onDutyTime24off - _70H));
			if (violDate.before(previous.getDatetimeOccurrence())) {
				violDate = previous.getDatetimeOccurrence();
			}
			violations.add(new ViolationData(
					Violation.CYCLE_14DAYS_120H_REQUIRED_24H_REST_VIOLATION,
					violDate));
		}

		this.previous = rec;

	}

	/**
	 * Local midnight of ref's day plus startTime seconds marks the start of today. At or after
	 * that point the window goes back DAYS-1 days, otherwise DAYS days. With DAYS 7 and startTime
	 * 0, ref Wednesday 10:00 gives the previous Thursday 00:00. With startTime 43200, the same ref
	 * gives the previous Wednesday noon.
	 */
	private Date getWindowStart(Date ref, int startTime) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(ref);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		cal.add(Calendar.SECOND, startTime);

		if (ref.compareTo(cal.getTime()) >= 0) {
			cal.add(Calendar.DAY_OF_MONTH, -DAYS + 1);
		} else {
			cal.add(Calendar.DAY_OF_MONTH, -DAYS);
		}

		return cal.getTime();
	}

	/**
	 * Removes the leading intervals that start before windowStart, keeping the in-window part of
	 * one that crosses it, and subtracts their out-of-window part from onDutyTime. With
	 * windowStart 06:00, an interval starting 04:00 for
	 * 3h subtracts 2h and keeps the 1h inside.
	 */
	private void cleanEvents() {
		int idx = 0;
		for (int i = 0; i < onDutyEvents.size(); i++) {
			if (windowStart > onDutyEvents.get(i).start) {
				idx++;
			} else {
				break;
			}
		}

		if (idx > 0) {
			for (int i = 0; i < idx; i++) {
				Elapsed elapsed = onDutyEvents.remove(0);
				if (elapsed.start + elapsed.duration < windowStart) {
					onDutyTime -= elapsed.duration;
				} else {
					onDutyTime -= elapsed.duration - (((elapsed.start + elapsed.duration) - windowStart));
					onDutyEvents.add(0, new Elapsed(windowStart, (elapsed.start + elapsed.duration) - windowStart));
				}
			}
		}
	}

	@Override
	public Map<Clock, ClockData> summarize(Date current) {
		if (previous != null) {
			Record rec = new Record(current, previous.getDutyStatus());
			run(rec);
		}

		Map<Clock, ClockData> map = new HashMap<Clock, ClockData>();
		// Remaining cycle time in seconds, floored at zero. CYCLE 70h and onDutyTime 65h30m give
		// 16200.
		long time = (CYCLE - onDutyTime) / 1000L;
		map.put(clock, new ClockData(clock, (time > 0) ? time : 0, CYCLE / 1000L, violation));
		return map;
	}
	
	@Override
	public Map<ClockBreak, ClockBreakData> summarizeBreak(Date current) {
		Map<ClockBreak, ClockBreakData> map = new HashMap<ClockBreak, ClockBreakData>();
		
		if (previous != null && DutyStatus.OFF_DUTY.equals(previous.getDutyStatus())) {
			long diff = current.getTime() - previous.getDatetimeOccurrence().getTime();
			// The open interval is added to the stored consecOffTime without changing it.
			long offTime = consecOffTime + diff;
			long time = (RESET - offTime) / 1000L;
			map.put(clockBreak, new ClockBreakData(clockBreak, (time >= 0) ? time : 0, restart));
		}

		return map;
	}

	/**
	 * Inner class holding one on-duty interval's start and length, in epoch milliseconds.
	 */
	public class Elapsed {
		public long start;
		public long duration;

		public Elapsed(long start, long duration) {
			super();
			this.start = start;
			this.duration = duration;
		}
	}

}
