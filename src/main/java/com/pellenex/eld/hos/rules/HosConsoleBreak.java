/*
 * Runs the hours-of-service rules from the command line on a text file of duty-status events and
 * prints the resulting break countdown clocks. main checks the positional arguments, loadRecords
 * reads and sorts the events up to a finish date, and HoursOfService evaluates them under US or
 * Canadian rules. The print methods then append events, clocks and resets to one StringBuilder,
 * which is printed and, with -f, saved next to the input file. Dates are parsed and formatted in
 * UTC through one shared formatter. printEvents must run before printCAClocks, because it leaves
 * the last event's duty status in a static field that selects which Canadian clocks are shown.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockBreak;
import com.pellenex.eld.rules.ClockBreakData;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.rules.DisplayClockBreak;
import com.pellenex.eld.rules.DisplayType;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.ResultClocks;
import com.pellenex.eld.rules.TimeLeft;
import com.pellenex.eld.rules.ViolationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * All members are static, so sdf and lastEventType are shared by every method and every call.
 */
public class HosConsoleBreak {

	/**
	 * Echoed in the report header after the rebuilt command line.
	 */
	private static final String VERSION = "2.7.0";
	/**
	 * Twelve spaces, the same width align truncates to, so any value of up to 12 characters is
	 * left-padded to exactly 12.
	 */
	private static final String PADDING = "            ";
	/**
	 * Used to parse the event file and the finish date and to format every printed time. The
	 * static block fixes it to UTC, so times are read and shown without a local offset.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final boolean DEBUG = false;
	/**
	 * Set by printEvents to the status of the last event it prints, and read by printCAClocks to
	 * choose between the OFF duty and SB clock sections. It stays null when no events were
	 * printed, and then neither section is shown.
	 */
	private static DutyStatus lastEventType = null; 

	static {
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Arguments are positional: path, country, cycle, starting time, finish date and, unless the
	 * date is "now", a time. Canadian runs may then take a display option with its integer and up
	 * to four flags, while US runs read only one more argument, for -f. Any failed check prints a
	 * message and returns before records are loaded.
	 */
	public static void main(String [] args) {

		System.out.println(" --------------------------------- ");
		System.out.println(" \n\n Countdown Timers Breaking \n\n");
		System.out.println(" --------------------------------- ");

		// Fewer than five arguments cannot fill the required positions, so only the usage text is
		// printed.
		if(args.length < 5){

			System.out.println("Run locally the HOS rules\n");
			System.out.println("java -jar rules < file path> <country> <cycle> <starting time> <finish date> <lat60> <team> [-f] \n");

			System.out.println("Examples:\n");

			System.out.println("java -jar rules /temp/test.txt USA 7DAYS 0 2018-08-30 12:00:00 -f");

			System.out.println("java -jar rules /temp/test.txt USA 8DAYS 43200 2018-08-30 12:00:00");

			System.out.println("java -jar rules /temp/test.txt CAN 7DAYS 0 2018-08-30 12:00:00 lat60");

			System.out.println("java -jar rules /temp/test.txt CAN 14DAYS 43200 2018-08-30 12:00:00 team");

			System.out.println("java -jar rules /temp/test.txt CAN 14DAYS 43200 2018-08-30 12:00:00 lat60 team");

			System.out.println("java -jar rules /temp/test.txt CAN 14DAYS 43200 2018-08-30 12:00:00 lat60 -f");

			return;

		}

		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		int currentArg = 0;

		DisplayClockBreak display = null;

		String path = null;
		String country = null;
		String cycle = null;

		String cycleType = null;

		boolean lat60 = false;
		boolean team = false;
		boolean f = false;

		Date dateFinish = null;
		Integer startingTime = null;


		path = args[currentArg++];
		country = args[currentArg++];

		if (!country.equalsIgnoreCase("USA") && !country.equalsIgnoreCase("CAN")) {
			System.out.println("Second argument must be USA or CAN");
			return;
		}

		cycle = args[currentArg++];

		if (country.equalsIgnoreCase("USA")) {
			if (!cycle.equalsIgnoreCase("7DAYS") && !cycle.equalsIgnoreCase("8DAYS")) {
				System.out.println("The cycle must be 7DAYS or 8DAYS");
				return;
			}
			// The cycle word becomes the rule set name passed to HoursOfService. The US accepts
			// 7DAYS or 8DAYS and Canada 7DAYS or 14DAYS, all case-insensitively.
			cycleType = (cycle.equalsIgnoreCase("7DAYS"))?"C60H7DAYS":"C70H8DAYS";
		} else {
			if (!cycle.equalsIgnoreCase("7DAYS") && !cycle.equalsIgnoreCase("14DAYS")) {
				System.out.println("The cycle must be 7DAYS or 14DAYS");
				return;
			}
			cycleType = (cycle.equalsIgnoreCase("7DAYS"))?"CA_C70H7DAYS":"CA_C120H14DAYS";
		}

		// A non-number and a value outside 0 to 86399 inclusive both end the run with the same
		// message.
		try {

			startingTime = Integer.parseInt(args[currentArg++]);
			if (startingTime < 0 || startingTime > 86399){
				System.out.println("The starting time must be a integer positive number between 0 and 86399");
				return;
			}

		} catch (Exception aex) {

			System.out.println("The starting time must be a integer positive number between 0 and 86399");
			return;

		}

		String dateStr = args[currentArg++];

		// "now" takes the current time and uses no time argument, so every later position shifts
		// left by one.
		if(dateStr.equalsIgnoreCase("now")) {

			dateFinish = new Date();
		} else {

			// When no time follows the date, the parser gets the date with only a trailing space.
			// That does not fit the pattern and ends the run with the format message.
			String timeStr = currentArg < args.length ? args[currentArg++] : "";

			try {
				dateFinish = sdf.parse(dateStr + " " + timeStr);
			} catch (Exception aex) {
				System.out.println("The finish date must be in the format yyyy-mm-dd hh:mi:ss");
				return;
			}
		}

		// For the US only the single argument right after the date is checked, and only -f changes
		// anything; lat60, team and a display option are never read.
		if (country.equalsIgnoreCase("USA") && (args.length > currentArg)) {

			String auxStr = args[currentArg];

			if ("-f".equals(auxStr)) {
				f = true;
			}

		} else {

			// a missing display argument is read as "null"
			StringBuffer auxStr = new StringBuffer(currentArg < args.length ? args[currentArg] : "null");
			currentArg++;

			try {

				// A flag in the display position means no display option was given. The increment
				// is undone so the same argument is read again below as a flag, and display stays
				// null.
				if ("lat60".equalsIgnoreCase(auxStr.toString()) || "team".equalsIgnoreCase(auxStr.toString()) || "-f".equalsIgnoreCase(auxStr.toString())) {

					currentArg = currentArg - 1;

				} else if ("split".equalsIgnoreCase(auxStr.toString())) {

					// split and short each use the next argument as an integer display time. A
					// missing or non-numeric value throws and lands in the catch below.
					display = new DisplayClockBreak(DisplayType.SPLIT, Integer.parseInt(args[currentArg++]));

				} else if ("short".equalsIgnoreCase(auxStr.toString())) {

					display = new DisplayClockBreak(DisplayType.SHORT_BREAK, Integer.parseInt(args[currentArg++]));

				} else if ("null".equalsIgnoreCase(auxStr.toString())) {
					display = null;
				} else {
					// Any other word is rejected with the same message as a bad display time.
					throw new Exception();
				}

			} catch (Exception e) {
				System.out.println("The values to param(s): ");
				System.out.println("displayType must be: 'split' or 'short' or 'null'");
				System.out.println("displayTime must be an integer.");
				return;
			}

			// The first flag position replaces all three flags rather than adding to them. It is
			// read only while currentArg is below 8. Example: "CAN 14DAYS 43200 2018-08-30
			// 12:00:00 lat60 team" reads lat60 at index 6 here and team at index 7 in the next
			// block. After "split 30", currentArg is already 8, so this step is skipped and the
			// next block reads the first flag.
			if (args.length > currentArg) {

				if (currentArg < 8) {

					auxStr = new StringBuffer(args[currentArg++]);

					lat60 = "lat60".equalsIgnoreCase(auxStr.toString()) ? true : false;
					team = "team".equalsIgnoreCase(auxStr.toString()) ? true : false;
					f = "-f".equalsIgnoreCase(auxStr.toString());
				} 

			} else {

				// No argument remains, so all three flags stay false.
				f = team = lat60 = false;
			}
			// The next positions only turn flags on. A flag that is already set stays set, and an
			// unknown word changes nothing, so flags may come in any order and unrecognised words
			// are ignored.
			if(args.length > currentArg){

				auxStr = new StringBuffer(args[currentArg++]);

				lat60 = lat60 ? true: "lat60".equalsIgnoreCase(auxStr.toString()) ? true : false;
				team  = team  ? true: "team".equalsIgnoreCase(auxStr.toString()) ? true : false;
				f     = f     ? true: "-f".equalsIgnoreCase(auxStr.toString());
			}
			if(args.length > currentArg){ 

				auxStr = new StringBuffer(args[currentArg++]);

				lat60 = lat60 ? true: "lat60".equalsIgnoreCase(auxStr.toString()) ? true : false;
				team  = team ? true: "team".equalsIgnoreCase(auxStr.toString()) ? true : false;
				f     = f ? true: "-f".equalsIgnoreCase(auxStr.toString());
			}
			// This last position is read only while currentArg is below 11, so at most four flag
			// positions are examined after the display option.
			if(args.length > currentArg && currentArg < 11){ 

				auxStr = new StringBuffer(args[currentArg++]);

				lat60 = lat60? true : "lat60".equalsIgnoreCase(auxStr.toString()) ? true : false;
				team  = team? true : "team".equalsIgnoreCase(auxStr.toString()) ? true : false;
				f     = f? true : "-f".equalsIgnoreCase(auxStr.toString());

			}
		}

		// The report starts with the command line rebuilt from the arguments, plus the version, so
		// a saved reply shows how it was produced.
		StringBuilder result = new StringBuilder();

		result.append("Command line:\n");

		result.append("java -jar rules.jar");

		for(String auxStr: args ) {
			result.append(" ").append(auxStr);
		}

		result.append("\n\nVersion: ");
		result.append(VERSION);
		result.append("\n\n");

		// loadRecords appends exactly one message here, and it is shown at the end of the report.
		StringBuilder strbRetorno = new StringBuilder("Warnings: ");

		List<Record> records = loadRecords(path, dateFinish, strbRetorno);

		// HoursOfService takes both a US and a Canadian cycle. The country not being evaluated
		// gets a fixed default, so only the selected cycle comes from the command line.
		String usCycle = "C60H7DAYS";
		String caCycle = cycleType;

		if (country.equalsIgnoreCase("USA")) {

			usCycle = cycleType;
			caCycle = "CA_C70H7DAYS";
		}

		HoursOfService hos = HoursOfService.getInstance(usCycle, caCycle, startingTime);

		// Both lists are passed to the evaluation below; resets is printed after it.
		ArrayList<RestartData> resets = new ArrayList<RestartData>();
		ArrayList<ViolationData> violations = new ArrayList<ViolationData>();

		// Must run before printCAClocks, because it sets lastEventType from the last record.
		printEvents(records, result);

		result.append("Finish Date: ");
		result.append(sdf.format(dateFinish));
		result.append("\n\n");

		if (country.equalsIgnoreCase("USA")) {

			Deadline deadline = hos.executeEvaluation(records, dateFinish, violations, resets);

			printUSClocksBreak(deadline, result);

		} else {

			// The Canadian rules also get the lat60, team and display options. The returned clocks
			// are merged into one CaDeadline, and its break map, together with the raw clock map,
			// feeds printCAClocks.
			ResultClocks resultCalendar = hos.executeCARules(records, dateFinish, violations, resets, lat60, team, display);

			CaDeadline mergeDeadline = MergeClocksService.caClocks(resultCalendar);
			printCAClocks(mergeDeadline, resultCalendar.getMapClock(), result, team, lat60, display);
		}

		printResets(resets, result);
		// The warning from loadRecords goes after the resets, as the last part of the report.
		result.append("\n\n").append(strbRetorno);
		System.out.println(result);

		// The same text printed to the console is written to a file beside the input. getBytes
		// uses the platform default charset.
		if(f){
			// The file name's extension, such as ".txt", is dropped if it has one, so
			// /temp/test.txt becomes /temp/test_Reply.txt.
			int dot = path.lastIndexOf('.');
			// Both '/' and the platform separator are checked. The extension is dropped only when
			// the last dot comes after the last separator and is not the first character of the
			// name: /temp.d/test gives /temp.d/test_Reply.txt, and /temp/.hidden gives
			// /temp/.hidden_Reply.txt.
			int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
			String resultFile = (dot > sep + 1 ? path.substring(0, dot) : path) + "_Reply.txt";
			// A write failure only prints the stack trace; the report is already on the console.
			// The finally block closes the stream even when write throws.
			try {
				FileOutputStream fos = new FileOutputStream(new File(resultFile));
				try{
					fos.write(result.toString().getBytes());
				}finally{
					fos.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only for the seven listed Canadian break names, matched exactly and
	 * case-sensitively. Any other string gives false, and a null argument makes the switch throw
	 * NullPointerException.
	 */
	private static boolean isValidClockBreak(String bt) {
		boolean result = false;
		switch (bt) {
		case "CA_BREAK_REQUIRED_CYCLE_36H":
		case "CA_BREAK_REQUIRED_CYCLE_72H":
		case "CA_BREAK_REQUIRED_24H":
		case "CA_BREAK_REQUIRED_8H":
		case "CA_BREAK_REQUIRED_SPLITTED_30M":
		case "CA_BREAK_REQUIRED_CURRENT_SPLIT_ACCUMULATED":
		case "CA_BREAK_REQUIRED_SPLITTED_LEFT_TIME": 
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Reads one event per line as "datetime | status", sorts the events and keeps those up to
	 * dtMaxSystem, writing one message into strbRetorno. A null path prints a message and returns
	 * null without touching strbRetorno.
	 */
	private static List<Record> loadRecords(String path, Date dtMaxSystem, StringBuilder strbRetorno) {

		BufferedReader br = null;

		if(path == null){
			System.out.println("Must inform path of the File.");
			return null;
		}

		// Only the last message set survives, so a later cut at the finish date replaces a
		// bad-line message.
		String message = "No Warnings";

		List<Record> records = new ArrayList<Record>();
		try {
			br = new BufferedReader(new FileReader(path));
			String linha = null;


			while((linha = br.readLine()) != null) {

				// Blank lines and lines starting with # after trimming are skipped without a
				// warning.
				if (linha.trim().isEmpty() || linha.trim().startsWith("#") ) {
					continue;
				}

				// Splits on a literal pipe. For example, "2018-08-30 08:00:00 | D" gives
				// "2018-08-30 08:00:00 " and " D", which are trimmed below. Columns after the
				// second are ignored.
				String[] colunas = linha.split("\\|");

				// A line without a pipe stops reading. Records read before it are still sorted,
				// filtered and returned.
				if (colunas.length < 2) {
					message = "Line with problem: "+linha;
					break;
				}

				colunas[0] = colunas[0].trim();
				colunas[1] = colunas[1].trim();

				// Parsed as UTC. An unparsable date throws to the catch below, which prints the
				// stack trace and keeps the records read so far, without changing the warning.
				Date dtEvent = sdf.parse(colunas[0]);

				// Only OFF, SB, D and ON are recognised, case-insensitively. Any other status
				// stops reading like a line without a separator.
				DutyStatus dutyStatus = null;

				if( "OFF".equalsIgnoreCase(colunas[1]) ) {
					dutyStatus = DutyStatus.OFF_DUTY;
				}

				if( "SB".equalsIgnoreCase(colunas[1]) ) {
					dutyStatus = DutyStatus.SLEEPER_BERTH;
				}

				if( "D".equalsIgnoreCase(colunas[1]) ) {
					dutyStatus = DutyStatus.DRIVING;
				}

				if( "ON".equalsIgnoreCase(colunas[1]) ) {
					dutyStatus = DutyStatus.ON_DUTY_NOT_DRIVING;
				}




				if (dutyStatus == null) {
					message = "Line with problem: "+linha;
					break;
				}
				Record record = new Record(dtEvent,dutyStatus);

				records.add(record);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Records are put in Record's natural ordering, so the file does not need to be in order.
		Collections.sort(records);

		List<Record> auxiliar = new ArrayList<Record>();

		// Copying stops at the first record after the finish date, and every record after it in
		// sorted order is dropped. A record exactly at the finish date is kept, because after is
		// strict.
		for(Record record: records) {
			if(record.getDatetimeOccurrence().after(dtMaxSystem)){
				message = "Events added until date <= "+sdf.format(dtMaxSystem);
				break;
			}
			auxiliar.add(record);
		}
		strbRetorno.append(message);
		return auxiliar;
	}

	/**
	 * Lists each record as a UTC time and a three-character status code, padded so the lines
	 * align. It also leaves lastEventType at the last record's status and leaves it unchanged for
	 * an empty list.
	 */
	private static void printEvents(List<Record> records, StringBuilder result){

		result.append("Events List:\n");

		for(Record record:  records ) {

			lastEventType = record.getDutyStatus();
			result.append(sdf.format(record.getDatetimeOccurrence()));
			result.append(" | ");

			switch(record.getDutyStatus()){

			case OFF_DUTY: result.append("OFF"); break;
			case SLEEPER_BERTH: result.append("SB "); break;
			case DRIVING: result.append("D  ");break;
			case ON_DUTY_NOT_DRIVING: result.append("ON ");break;

			}
			result.append("\n");
		}
		result.append("\n");
	}

	/**
	 * Right-aligns value in a 12-character field. Adding twelve leading spaces, reversing, cutting
	 * to 12 and reversing back keeps the last 12 characters: "1:30" becomes eight spaces then
	 * "1:30", and a 13-character value loses its first character.
	 */
	private static String align(String value){

		StringBuilder str = new StringBuilder(HosConsoleBreak.PADDING);
		str.append(value);

		str.reverse();
		str.setLength(12);
		str.reverse();
		return str.toString();
	}

	/**
	 * Appends a header and one "time | reset" line per entry in list order; an empty list leaves
	 * only the header.
	 */
	private static void printResets(List<RestartData> resets, StringBuilder result) {

		result.append("\n---------------------------");
		result.append("\n  Resets");
		result.append("\n---------------------------");

		for(RestartData re: resets) {
			result.append("\n");
			result.append(sdf.format(re.getDate()) + " | " + re.getReset());
		}
	}

	/**
	 * Prints the overall countdown and the imminent restart from the Deadline, then the three US
	 * break clocks. The break map must hold all three keys, since each lookup is dereferenced
	 * without a null check.
	 */
	private static void printUSClocksBreak(Deadline dead, StringBuilder result) {

		result.append("--------------------------------------------------------------------");
		result.append("\n");
		result.append("HoS Clocks Break:");
		result.append("\n");
		result.append("--------------------------------------------------------------------");
		result.append("\n");
		result.append("Countdown From Stopping Time     |  " + dead.getCountdownFromStoppingTime().getHHMMCountdownStr());
		result.append("\n");
		result.append("Imminent Restart                 |  " + dead.getImminentRestart());
		result.append("\n");
		result.append("Imminint Restart (time required) |  " + dead.getTimeRequiredFromImminentRestart().getHHMMStr());
		result.append("\n");
		result.append("\n");

		Map<ClockBreak, ClockBreakData> clockBrk = dead.getClockBreakMap();

		result.append("--------------------------------------------------------------------");
		result.append("\n");
		result.append("Internal Clocks Break:");
		result.append("\n");
		result.append("--------------------------------------------------------------------");
		result.append("\n");

		TimeLeft hh = clockBrk.get(ClockBreak.US_BREAK_REQUIRED_30M).getTimeLeft();
		// A remaining time of zero or less marks the break as completed; a positive one leaves the
		// suffix empty.
		result.append("30 Minutes Break Reset           |  " + hh.getHHMMCountdownStr() + "  " + (hh.getSeconds().intValue() > 0?"":" (v) completed"));
		result.append("\n");
		hh = clockBrk.get(ClockBreak.US_BREAK_REQUIRED_BASIC_WINDOW).getTimeLeft();
		result.append("Driving/Shift Reset              |  " + hh.getHHMMCountdownStr() + "  " + (hh.getSeconds().intValue() > 0?"":" (v) completed"));
		result.append("\n");
		hh = clockBrk.get(ClockBreak.US_BREAK_REQUIRED_CYCLE).getTimeLeft();
		result.append("Cycle Reset                      |  " + hh.getHHMMCountdownStr() + "  " + (hh.getSeconds().intValue() > 0?"":" (v) completed"));
		result.append("\n");
		result.append("--------------------------------------------------------------------");

		result.append("\n");
		result.append("\n");
	}

	/**
	 * Prints the three basic Canadian break clocks, then an advanced section chosen by
	 * lastEventType. OFF_DUTY and SLEEPER_BERTH each get their own clocks, selected by team and
	 * lat60, with extra lines for the display option. Any other last status, or none, prints only
	 * the headers. Each lookup is null-checked, so a missing clock leaves its label with no value.
	 */
	private static void printCAClocks(CaDeadline dead, Map<Clock, ClockData> clocks, StringBuilder result, Boolean team,
			Boolean lat60, DisplayClockBreak dclk) {

		Map<ClockBreak, ClockBreakData> clockBrk = dead.getClockBreakMap();

		result.append("--------------------------------------------------------------------");
		result.append("\n");
		// The header names team or single driver and, when a display option was given, its type.
		result.append(" HoS Clocks Break Canada: ").append((team)?"team driver ":"single driver ").append((dclk == null)?" ":"display: "+dclk.getType());
		result.append("\n");
		result.append("--------------------------------------------------------------------");
		result.append("\n");
		result.append("--------------------------------------------------------------------");
		result.append("\n");

		result.append("\n  Clock Break - Basics");
		result.append("\n");
		result.append("--------------------------------------------------------------------");
		result.append("\n");
		result.append(" Break Cycle 36 Hours               | ");
		if(clockBrk.get(ClockBreak.CA_BREAK_REQUIRED_CYCLE_36H) != null)
			result.append( clockBrk.get(ClockBreak.CA_BREAK_REQUIRED_CYCLE_36H).getTimeLeft().getHHMMCountdownStr());
		else
			result.append("");
		result.append("\n");
		result.append(" Break Cycle 72 Hours               | ");
		if(clockBrk.get(ClockBreak.CA_BREAK_REQUIRED_CYCLE_72H) != null)
			result.append( clockBrk.get(ClockBreak.CA_BREAK_REQUIRED_CYCLE_72H).getTimeLeft().getHHMMCountdownStr());
		else
			result.append("");
		result.append("\n");
		result.append(" Break Req. 24 Hours                | ");
		if(clockBrk.get(ClockBreak.CA_BREAK_REQUIRED_24H) != null)
			result.append( clockBrk.get(ClockBreak.CA_BREAK_REQUIRED_24H).getTimeLeft().getHHMMCountdownStr());
		else
			result.append("");
		result.append("\n");

		result.append("--------------------------------------------------------------------");
		result.append("\n");
		result.append("\n  2nd Clock Break - Advanced");
		result.append("\n");
		result.append("--------------------------------------------------------------------");
		result.append("\n");

		// Depends on printEvents having already set lastEventType.
		if(DutyStatus.OFF_DUTY.equals(lastEventType)){

			result.append("\n CLOCKS (OFF DUTY) ");
			result.append("\n");
			result.append("--------------------------------------------------------------------");
			result.append("\n");

			// Team with lat60 shows one team clock, and team without it shows the 10H and 8H team
			// clocks. Single drivers get one 60N clock, or five clocks covering 10H, 8H, the two
			// deferrals and SB 10H.
			if(team){

				if(lat60){
					result.append("\n");
					result.append(" CA_BREAK_OFF_60N_TEAM              | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_60N_TEAM) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_60N_TEAM).getTimeLeft().getHHMMCountdownStr());
				}else{
					result.append(" CA_BREAK_OFF_10H_TEAM              | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_10H_TEAM) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_10H_TEAM).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_OFF_8H_TEAM               | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_8H_TEAM) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_8H_TEAM).getTimeLeft().getHHMMCountdownStr());
				}
			}else{	
				if(lat60){
					result.append("\n");
					result.append(" CA_BREAK_OFF_60N                   | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_60N) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_60N).getTimeLeft().getHHMMCountdownStr());
				}else{
					result.append("\n");
					result.append(" CA_BREAK_OFF_10H                   | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_10H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_10H).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_OFF_8H                    | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_8H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_8H).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_OFF_DEFERRAL_12H          | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_12H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_12H).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_OFF_DEFERRAL_10H          | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_10H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_10H).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_OFF_SB_10H                | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_SB_10H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_OFF_SB_10H).getTimeLeft().getHHMMCountdownStr());
				}
			}

			// The short display option adds four short-break lines whatever team and lat60 are;
			// the split option adds nothing in the OFF duty section.
			if(dclk != null)
				if(DisplayType.SHORT_BREAK.equals(dclk.getType())){

					result.append("\n");
					result.append("\n short break");
					result.append("\n");


					result.append(" CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY| ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY) != null)
						result.append(clockBrk.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_DISPLAY).getTimeLeft().getHHMMCountdownStr());
					result.append("\n");

					result.append(" CA_BREAK_OFF_DEFERRAL_SHORT_2H     | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H) != null)
						result.append(clockBrk.get(ClockBreak.CA_BREAK_OFF_DEFERRAL_SHORT_2H).getTimeLeft().getHHMMCountdownStr());
					result.append("\n");
					result.append("\n");

					result.append(" CA_BREAK_OFF_SHORT_BREAK_DISPLAY   | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY) != null)
						result.append(clockBrk.get(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_DISPLAY).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_OFF_SHORT_BREAK_2H        | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H) != null)
						result.append(clockBrk.get(ClockBreak.CA_BREAK_OFF_SHORT_BREAK_2H).getTimeLeft().getHHMMCountdownStr());

				}
		}
		if(DutyStatus.SLEEPER_BERTH.equals(lastEventType)){
			result.append("\n");
			result.append("\n CLOCKS (SB) ");

			result.append("\n");
			result.append("--------------------------------------------------------------------");
			result.append("\n");

			// The whole if(team) block below is the body of this condition, so with no display
			// option the SB clocks are always printed.
			if(dclk == null || dclk.getType().equals(null))
			if(team){

				if(lat60){
					result.append("\n");
					result.append(" CA_BREAK_SB_60N_TEAM                    | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_TEAM) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_SB_60N_TEAM).getTimeLeft().getHHMMCountdownStr());
				}else{

					result.append("\n");
					result.append(" CA_BREAK_SB_TEAM_10H                   | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_SB_TEAM_10H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_SB_TEAM_10H).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_SB_TEAM_8H                    | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_SB_TEAM_8H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_SB_TEAM_8H).getTimeLeft().getHHMMCountdownStr());
				}

			}else{

				if(lat60)
				{
					result.append("\n");
					result.append(" CA_BREAK_SB_60N                    | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_SB_60N) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_SB_60N).getTimeLeft().getHHMMCountdownStr());
				}
				else
				{
					result.append("\n");
					result.append(" CA_BREAK_SB_10H                   | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_SB_10H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_SB_10H).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_SB_8H                    | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_SB_8H) != null)
						result.append( clockBrk.get(ClockBreak.CA_BREAK_SB_8H).getTimeLeft().getHHMMCountdownStr());
				}
			}

			// With the split option, two split clocks are chosen by team and lat60. Single drivers
			// without lat60 get the display and 10H clocks; every other case gets a display and an
			// 8H clock.
			if(dclk != null)
			if(DisplayType.SPLIT.equals(dclk.getType())){

				result.append("split");
				
				result.append("\n----------------");

				if(team){
					if(lat60){				

						result.append("\n");
						result.append(" CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY | ");
						if(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY) != null)
							result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_DISPLAY).getTimeLeft().getHHMMCountdownStr());
						result.append("\n");

						result.append(" CA_BREAK_SB_60N_SPLIT_TEAM_8H      | ");
						if(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_8H) != null)
							result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_TEAM_8H).getTimeLeft().getHHMMCountdownStr());
					}
					else{					

						result.append("\n");
						result.append(" CA_BREAK_SB_SPLIT_TEAM_DISPLAY     | ");
						if(clockBrk.get(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY) != null)
							result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_DISPLAY).getTimeLeft().getHHMMCountdownStr());

						result.append("\n");
						result.append(" CA_BREAK_SB_SPLIT_TEAM_8H          | ");
						if(clockBrk.get(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H) != null)
							result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_SPLIT_TEAM_8H).getTimeLeft().getHHMMCountdownStr());
						}

				}
				else{
					if(lat60){
						result.append("\n");
						result.append("\n");
						result.append(" CA_BREAK_SB_60N_SPLIT_DISPLAY      | ");
						if(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_DISPLAY) != null)
							result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_DISPLAY).getTimeLeft().getHHMMCountdownStr());
						result.append("\n");

						result.append(" CA_BREAK_SB_60N_SPLIT_8H           | ");
						if(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_8H) != null)
							result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_60N_SPLIT_8H).getTimeLeft().getHHMMCountdownStr());
					}else{
						result.append("\n");
						result.append(" CA_BREAK_SB_SPLIT_DISPLAY          | ");
						if(clockBrk.get(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY) != null)
							result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_SPLIT_DISPLAY).getTimeLeft().getHHMMCountdownStr());

						result.append("\n");
						result.append(" CA_BREAK_SB_SPLIT_10H              | ");
						if(clockBrk.get(ClockBreak.CA_BREAK_SB_SPLIT_10H) != null)
							result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_SPLIT_10H).getTimeLeft().getHHMMCountdownStr());
					}
				}	

			}

			// The short display option adds two SB short-break clocks, the same for team and
			// lat60.
			if(dclk != null){

				if(DisplayType.SHORT_BREAK.equals(dclk.getType())) {

					result.append("short break ");
					
					result.append("\n----------------");
					result.append("\n");
					result.append(" CA_BREAK_SB_SHORT_BREAK_2H         | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H) != null)
						result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_SHORT_BREAK_2H).getTimeLeft().getHHMMCountdownStr());

					result.append("\n");
					result.append(" CA_BREAK_SB_SHORT_BREAK_DISPLAY    | ");
					if(clockBrk.get(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY) != null)
						result.append(clockBrk.get(ClockBreak.CA_BREAK_SB_SHORT_BREAK_DISPLAY).getTimeLeft().getHHMMCountdownStr());
				}
			}
		}
		// The closing separator is appended whatever the last status was.
		result.append("\n");
		result.append("--------------------------------------------------------------------");
		result.append("\n");
	}
}
