/*
 * Runs hours-of-service rule evaluation from the command line over a text file of duty status
 * events, and reports the resulting clocks. main checks the arguments, maps country and cycle to
 * ruleset names, loads and sorts the events with loadRecords, and then runs either the US or the
 * Canadian evaluation through HoursOfService. The print helpers each add one section to a single
 * shared StringBuilder, in this order: command line and version, events, finish date, clocks, then
 * violations and resets together with the load warning. The report goes to standard output and,
 * when -f is given, also to a reply file next to the input. One shared UTC formatter parses and
 * prints every date.
 */
package com.pellenex.eld.hos.rules;

import com.pellenex.eld.hos.rules.ca.CaDeadline;
import com.pellenex.eld.rules.Clock;
import com.pellenex.eld.rules.ClockData;
import com.pellenex.eld.rules.Deadline;
import com.pellenex.eld.rules.DutyStatus;
import com.pellenex.eld.rules.Record;
import com.pellenex.eld.rules.RestartData;
import com.pellenex.eld.rules.ResultClocks;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HosConsole {

    /**
     * While this constant is true, main prints only the usage text and returns, whatever arguments
     * are given.
     */
    private static final boolean DEBUG = false;
    private static final String VERSION = "2.7.0";
    /**
     * Twelve spaces, which is the column width that align pads to.
     */
    private static final String PADDING = "            ";
    /**
     * Shared by input parsing, the finish date and all printed timestamps, so every time in and
     * out is read as UTC.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }



    public static void main(String []args) {

        // Five arguments are the minimum: path, country, cycle, starting time and a date word,
        // which may be "now".
        if (DEBUG || args.length < 5) {
            System.out.println("Run locally the HOS rules\n");
            System.out.println("java -jar rules < file path> <country> <cycle> <starting time> <finish date> <lat60> <team> [-f] \n");
            System.out.println("Examples:\n");
            System.out.println("java -jar rules-"+VERSION+".jar /temp/test.txt USA 7DAYS 0 2018-08-30 12:00:00 -f");
            System.out.println("java -jar rules /temp/test.txt USA 8DAYS 43200 2018-08-30 12:00:00");
            System.out.println("java -jar rules /temp/test.txt CAN 7DAYS 0 2018-08-30 12:00:00 lat60");
            System.out.println("java -jar rules /temp/test.txt CAN 14DAYS 43200 2018-08-30 12:00:00 team");
            System.out.println("java -jar rules /temp/test.txt CAN 14DAYS 43200 2018-08-30 12:00:00 lat60 team");
            System.out.println("java -jar rules /temp/test.txt CAN 14DAYS 43200 2018-08-30 12:00:00 lat60 -f");
            return;
        }

        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String path = "";
        boolean writeFile = true;
        String country = "";
        String rulesetName = "";

        path = args[0];

        country = args[1];
        if (!country.equalsIgnoreCase("USA") && !country.equalsIgnoreCase("CAN")) {
            System.out.println("Second argument must be USA or CAN");
            return;
        }

        final String cycle = args[2];

        // The mapping is USA 7DAYS to C60H7DAYS, USA 8DAYS to C70H8DAYS, CAN 7DAYS to CA_C70H7DAYS
        // and CAN 14DAYS to CA_C120H14DAYS; the cycle is compared without regard to case.
        if (country.equalsIgnoreCase("USA")) {
            if (!cycle.equalsIgnoreCase("7DAYS") && !cycle.equalsIgnoreCase("8DAYS")) {
                System.out.println("The cycle must be 7DAYS or 8DAYS");
                return;
            } else {
                if (cycle.equalsIgnoreCase("7DAYS")) {
                    rulesetName = "C60H7DAYS";
                } else {
                    rulesetName = "C70H8DAYS";
                }
            }
        } else if (country.equalsIgnoreCase("CAN")) {
            if (!cycle.equalsIgnoreCase("7DAYS") && !cycle.equalsIgnoreCase("14DAYS")) {
                System.out.println("The cycle must be 7DAYS or 14DAYS");
                return;
            } else {
                if (cycle.equalsIgnoreCase("7DAYS")) {
                    rulesetName = "CA_C70H7DAYS";
                } else {
                    rulesetName = "CA_C120H14DAYS";
                }
            }
        }

        Integer startingTime;

        try {
            // A non-numeric value makes parseInt throw, and the catch below prints the same
            // message; the range 0 to 86399 matches the seconds in one day.
            startingTime = Integer.parseInt(args[3]);
            if (startingTime < 0 || startingTime > 86399) {
                System.out.println("The starting time must be a integer positive number between 0 and 86399");
                return;
            }
        } catch (Exception ex) {
            System.out.println("The starting time must be a integer positive number between 0 and 86399");
            return;
        }

        Date finishDate;
        String d = args[4];
        // cont holds the index of the last argument the finish date used, so options start at cont
        // + 1 whether the date took one or two arguments.
        int cont = 4;
        if (d.equalsIgnoreCase("now")) {
            finishDate = new Date();
        } else {
            // With exactly five arguments the time is empty; for example "2018-08-30 " then fails
            // to parse and the run stops with the format message.
            String t = args.length > 5 ? args[5] : "";
            cont++;
            try {
                finishDate = sdf.parse(d + " " + t);
            } catch (Exception ex) {
                System.out.println("The finish date must be in the format yyyy-mm-dd hh:mi:ss");
                return;
            }
        }

        boolean lat60;
        boolean teamDriver;

        // A USA run with more than six arguments reads only the single argument after the date,
        // and only an exact "-f" turns on the file; lat60 and team stay false.
        if (country.equalsIgnoreCase("USA") && args.length > 6) {
            writeFile = "-f".equals(args[cont + 1]);
            lat60 = false;
            teamDriver = false;
        } else {
            lat60 = false;
            teamDriver = false;
            // One argument can set only one of the three flags, because the words differ; when
            // there is no option at all, nothing is written to a file.
            if (args.length > cont + 1) {
                 lat60 = "lat60".equalsIgnoreCase(args[cont + 1]);
                 teamDriver = "team".equalsIgnoreCase(args[cont + 1]);
                 writeFile = "-f".equalsIgnoreCase(args[cont + 1]);
            } else {
                 writeFile = false;
            }
            // The length checks count from cont, so every optional argument after the date is
            // reached by these lookups.
            if (args.length > cont + 2) {
                // Later positions only fill flags that are still false, so options may come in any
                // order; for example "lat60 -f" and "-f lat60" give the same result.
                if (!lat60) {
                    lat60 = "lat60".equalsIgnoreCase(args[cont + 2]);
                }
                if (!teamDriver) {
                    teamDriver = "team".equalsIgnoreCase(args[cont + 2]);
                }
                if (!writeFile) {
                    writeFile = "-f".equalsIgnoreCase(args[cont + 2]);
                }
            }
            if (args.length > cont + 3) {
                if (!lat60) {
                    lat60 = "lat60".equalsIgnoreCase(args[cont + 3]);
                }
                if (!teamDriver) {
                    teamDriver = "team".equalsIgnoreCase(args[cont + 3]);
                }
                if (!writeFile) {
                    writeFile = "-f".equalsIgnoreCase(args[cont + 3]);
                }
            }
        }

        StringBuilder file = new StringBuilder();

        file.append("Command line:\n");
        file.append("java -jar rules.jar");
        for (String arg : args) {
            file.append(" ");
            file.append(arg);
        }

        file.append("\n\n");
        file.append("Version: ");
        file.append(VERSION);
        file.append("\n\n");

        StringBuilder warnings = new StringBuilder("Warnings: ");
        // loadRecords appends exactly one warning text to this builder, which printMessages prints
        // later.
        List<Record> records = loadRecords(path, finishDate, warnings);

        String additionalRuleSetName;

        // Both countries pass a US and a Canadian ruleset; for CAN the chosen ruleset moves to the
        // additional slot, and C60H7DAYS becomes the primary one.
        if (country.equalsIgnoreCase("USA")) {
            additionalRuleSetName = "CA_C70H7DAYS";
        } else {
            additionalRuleSetName = rulesetName;
            rulesetName = "C60H7DAYS";
        }

        final HoursOfService hos = HoursOfService.getInstance(rulesetName, additionalRuleSetName, startingTime);
        // These empty lists are handed to the evaluation and then printed by printMessages.
        List<RestartData> restarts = new ArrayList<>();
        List<ViolationData> violations = new ArrayList<>();

        printEvents(records, file);

        file.append("Finish Date: ");
        file.append(sdf.format(finishDate));
        file.append("\n\n");

        // USA uses executeEvaluation, which yields a Deadline; CAN uses executeCARules with the
        // lat60 and team flags, merges its clocks into a CaDeadline, and takes the internal clocks
        // from the raw result map.
        if (country.equalsIgnoreCase("USA")) {
            Deadline deadline = hos.executeEvaluation(records, finishDate, violations, restarts);
            printUSClocks(deadline, file);
        } else {
            ResultClocks resultClocks = hos.executeCARules(records, finishDate, violations, restarts, lat60, teamDriver, null);
            CaDeadline resultClocksCA = MergeClocksService.caClocks(resultClocks);
            printCAClocks(resultClocksCA, resultClocks.getMapClock(), file);
        }

        printMessages(restarts, violations, warnings, file);

        System.out.println(file);

        if (writeFile) {
            // Strips the file name's extension, such as ".txt", if it has one, so
            // "/temp/test.txt" becomes "/temp/test_Reply.txt".
            int dot = path.lastIndexOf('.');
            int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
            // The dot must be part of the last path segment and must not be its first character;
            // for example "/temp/.hos" keeps its name and becomes "/temp/.hos_Reply.txt".
            String reply = (dot > sep + 1 ? path.substring(0, dot) : path) + "_Reply.txt";
            try {
                // The stream is closed in finally even if the write fails; an IOException is only
                // printed, and the report on standard output is already shown.
                FileOutputStream outputStream = new FileOutputStream(new File(reply));
                try {
                    outputStream.write(file.toString().getBytes());
                } finally {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "date | status" lines, sorts them by Record's natural order, and drops events after
     * finishDate. It returns what was read up to the first bad line or parse error.
     */
    private static List<Record> loadRecords(String path, Date finishDate, StringBuilder warnings) {

        BufferedReader br = null;

        if (path == null) {
            System.out.println("Must inform path of the File.");
            return null;
        }

        String warning = "No Warnings";
        String[] line;
        List<Record> records = new ArrayList<>(), newRecords = new ArrayList<>();

        try {

            br = new BufferedReader(new FileReader(path));
            String s;

            while ((s = br.readLine()) != null) {

                // Blank lines and lines starting with "#" are skipped without a warning.
                if (s.trim().isEmpty() || s.trim().startsWith("#"))
                    continue;

                // The separator is a regex, so the pipe is escaped; for example "2018-08-30
                // 08:00:00 | D" splits into a date field and a status field, which are trimmed
                // below.
                line = s.split("\\|");

                if (line.length < 2) {
                    warning = "Line with problem: "+s;
                    break;
                }

                line[0] = line[0].trim();
                line[1] = line[1].trim();

                // A bad date throws ParseException, which ends the loop through the outer catch;
                // records read before it are kept, and the warning is not changed.
                Date dt = sdf.parse(line[0]);
                DutyStatus ds = null;

                if ("OFF".equalsIgnoreCase(line[1])) {
                    ds = DutyStatus.OFF_DUTY;
                }
                if ("SB".equalsIgnoreCase(line[1])) {
                    ds = DutyStatus.SLEEPER_BERTH;
                }
                if ("D".equalsIgnoreCase(line[1])) {
                    ds = DutyStatus.DRIVING;
                }
                if ("ON".equalsIgnoreCase(line[1])) {
                    ds = DutyStatus.ON_DUTY_NOT_DRIVING;
                }
                // An unrecognised status code stops reading like a line without a separator.
                if (ds == null) {
                    warning = "Line with problem: "+s;
                    break;
                }
                records.add(new Record(dt, ds));
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Sorting is required before the cut-off loop, because that loop stops at the first record
        // after finishDate and assumes every later one is later too.
        Collections.sort(records);

        for (Record r : records) {
            // The check is strict, so an event at exactly finishDate is kept; this warning
            // replaces any earlier "Line with problem" text.
            if (r.getDatetimeOccurrence().after(finishDate)) {
                warning = "Events added until date <= "+sdf.format(finishDate);
                break;
            }
            newRecords.add(r);
        }

        warnings.append(warning);

        return newRecords;
    }

    /**
     * Prints each loaded record as its UTC time and a status code padded to three characters, so
     * the column lines up.
     */
    private static void printEvents(List<Record> records, StringBuilder file) {

        file.append("Events List:\n");

        for (Record r : records) {
            file.append(sdf.format(r.getDatetimeOccurrence()));
            file.append(" | ");
            switch (r.getDutyStatus()) {
                case OFF_DUTY: file.append("OFF");
                    break;
                case SLEEPER_BERTH: file.append("SB ");
                    break;
                case DRIVING: file.append("D  ");
                    break;
                case ON_DUTY_NOT_DRIVING: file.append("ON ");
                    break;
            }
            file.append("\n");
        }
        file.append("\n");
    }

    /**
     * Right-aligns a value in 12 characters by padding on the left and keeping the last 12; for
     * example "05:30:00" gets four leading spaces, and a value longer than 12 loses its leftmost
     * characters.
     */
    private static String align(String value) {
        String paddedValue = (PADDING + value);
        return paddedValue.substring(paddedValue.length() - 12);
    }

    /**
     * Groups messages by exact timestamp. The first message for a date is prefixed with its
     * formatted time, and later ones are joined with " | ". Violations are added before restarts,
     * so they come first on a shared line.
     */
    private static Map<Date, String> getMessages(List<RestartData> restarts, List<ViolationData> violations) {
        Map<Date, String> messages = new HashMap<>();

        for (ViolationData v : violations) {
            if (messages.get(v.getDate()) != null) {
                messages.put(v.getDate(), messages.get(v.getDate()) + " | "+v.getViolation());
            } else {
                messages.put(v.getDate(), sdf.format(v.getDate()) + " | "+v.getViolation());
            }
        }

        for (RestartData r : restarts) {
            if (messages.get(r.getDate()) != null) {
                messages.put(r.getDate(), messages.get(r.getDate()) + " | "+r.getReset());
            } else {
                messages.put(r.getDate(), sdf.format(r.getDate()) + " | "+r.getReset());
            }
        }

        return messages;
    }

    /**
     * Prints the four US limits as HH:MM, their reference times, and then every internal clock in
     * the clock map's own iteration order.
     */
    private static void printUSClocks(Deadline deadline, StringBuilder file) {

        file.append("HoS Clocks:");
        file.append("\n");
        file.append("Time until Break Required      |  "+deadline.getBreakRequiredLimit().getHHMMStr());
        file.append("\n");
        file.append("Driving Hours Left             |  "+deadline.getDrivingLimit().getHHMMStr());
        file.append("\n");
        file.append("Shift Hours Left               |  "+deadline.getWorkShiftLimit().getHHMMStr());
        file.append("\n");
        file.append("Cycle Hours Left               |  "+deadline.getCycleRuleLimit().getHHMMStr());
        file.append("\n");
        file.append("-------------------");
        file.append("\n");
        file.append("Ref. Time until Break Required |  "+deadline.getBreakRequiredLimit().getReferenceTimeFmtHHMM());
        file.append("\n");
        file.append("Ref. Driving Hours Left        |  "+deadline.getDrivingLimit().getReferenceTimeFmtHHMM());
        file.append("\n");
        file.append("Ref. Shift Hours Left          |  "+deadline.getWorkShiftLimit().getReferenceTimeFmtHHMM());
        file.append("\n");
        file.append("Cycle Hours Left               |  "+deadline.getCycleRuleLimit().getReferenceTimeFmtHHMM());
        file.append("\n");
        file.append("-------------------");
        file.append("\n");
        file.append("\nInternal Clocks:");
        file.append("\n");

        for (Clock c : deadline.getClockMap().keySet()) {
            file.append(align(deadline.getClockMap().get(c).getHHMMSSStr())
                    + " | " + c);
            file.append("\n");
        }

        file.append("\n");
        file.append("\n");
    }

    /**
     * Same layout as the US section but without reference times; the internal clocks come from the
     * separate map passed in, not from the CaDeadline.
     */
    private static void printCAClocks(CaDeadline deadline, Map<Clock, ClockData> mapClock, StringBuilder file) {
        file.append("HoS Clocks:");
        file.append("\n");
        file.append("Time until Break Required |  "+deadline.getBreakRequiredLimit().getHHMMStr());
        file.append("\n");
        file.append("Driving Hours Left        |  "+deadline.getDrivingLimit().getHHMMStr());
        file.append("\n");
        file.append("Shift Hours Left          |  "+deadline.getWorkShiftLimit().getHHMMStr());
        file.append("\n");
        file.append("Cycle Hours Left          |  "+deadline.getCycleRuleLimit().getHHMMStr());
        file.append("\n");

        file.append("\nInternal Clocks:");
        file.append("\n");
        for (Clock c : mapClock.keySet()) {
            file.append(align(mapClock.get(c).getHHMMSSStr())
                    + " | " + c);
            file.append("\n");
        }

        file.append("\n");
    }

    /**
     * The message map is a HashMap, so its dates are copied and sorted here to print the lines in
     * time order after the warning line.
     */
    private static void printMessages(List<RestartData> restarts, List<ViolationData> violations, StringBuilder warnings, StringBuilder file) {
        Map<Date, String> messages = getMessages(restarts, violations);

        List<Date> orderDates = new ArrayList<>();
        orderDates.addAll(messages.keySet());
        Collections.sort(orderDates);

        file.append("Violations/Resets:");
        file.append("\n");

        file.append(warnings.toString());

        file.append("\n");
        for (Date d : orderDates) {
            file.append(messages.get(d));
            file.append("\n");
        }
    }

}
