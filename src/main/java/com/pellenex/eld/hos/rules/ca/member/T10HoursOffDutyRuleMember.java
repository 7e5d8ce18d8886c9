/*
 * Holds static counters for rest periods inside a 24-hour window: four slots of short off-duty
 * breaks, four of short sleeper breaks and a pair of sleeper split periods, each stored with the
 * time it was recorded. Callers add periods with the set methods, prune old short breaks with the
 * cleanOutOfWindown methods, and read remaining allowances through the getLeftTime methods, which
 * floor at zero. Short-break slots are filled in order and, once all four are used, the oldest is
 * overwritten; the split pair restarts when a new period falls outside its window. Every field is
 * static, so all callers share one set of slots until a clean method resets them.
 */
package com.pellenex.eld.hos.rules.ca.member;

import com.pellenex.eld.hos.util.HosDateUtil;

import java.util.Date;

public class T10HoursOffDutyRuleMember
{
    /**
     * A slot value of zero marks the slot as free, so a zero-length period stored in it is later
     * treated as empty by the set methods.
     */
    private static int SHORT_BREAK_OFF_1 = 0;
    private static Date DT_SHORT_BREAK_OFF_1 = null;
    private static int SHORT_BREAK_OFF_2 = 0;
    private static Date DT_SHORT_BREAK_OFF_2 = null;
    private static int SHORT_BREAK_OFF_3 = 0;
    private static Date DT_SHORT_BREAK_OFF_3 = null;
    private static int SHORT_BREAK_OFF_4 = 0;
    private static Date DT_SHORT_BREAK_OFF_4 = null;
    private static int SHORT_BREAK_SB_1 = 0;
    private static Date DT_SHORT_BREAK_SB_1 = null;
    private static int SHORT_BREAK_SB_2 = 0;
    private static Date DT_SHORT_BREAK_SB_2 = null;
    private static int SHORT_BREAK_SB_3 = 0;
    private static Date DT_SHORT_BREAK_SB_3 = null;
    private static int SHORT_BREAK_SB_4 = 0;
    private static Date DT_SHORT_BREAK_SB_4 = null;
    /**
     * The sleeper split pair in seconds and when each part was recorded.
     */
    private static int SPLIT_SB_1 = 0;
    private static Date DT_SPLIT_SB_1 = null;
    private static int SPLIT_SB_2 = 0;
    private static Date DT_SPLIT_SB_2 = null;
    
    public static void cleanSplitOFF()
    {
    }

    public static int getAccumulatedSplitSB()
    {
        return SPLIT_SB_1 + SPLIT_SB_2;
    }

    /**
     * Seconds still needed for the pair to reach 10 hours; example: 6h and 3h leave 3600, and a
     * pair of 10 hours or more leaves 0.
     */
    public static int getLeftTimeFromSbSplits()
    {
        int time = (10 * 3600) - (SPLIT_SB_1 + SPLIT_SB_2);
        return time <= 0 ? 0 : time;
    }

    /**
     * Fills the pair in order. A second period more than 24 hours after the first replaces the
     * first instead; with both filled, the pair is cleared and the new period starts a new one.
     * Example: a first at 02:00 and a second at 03:00 the next day, 25 hours later, leave only the
     * second as the new first.
     */
    public static void setSplitBreakTimeSB(int splitBreak, Date date)
    {
        if (SPLIT_SB_1 == 0)
        {
            SPLIT_SB_1 = splitBreak;
            DT_SPLIT_SB_1 = date;
        }
        else if (SPLIT_SB_2 == 0)
        {
            // the second sleep only counts if it is within 24 hours of the first,
            // otherwise it becomes the first.
            if (HosDateUtil.elapsed(DT_SPLIT_SB_1, date) <= 24 * 3600)
            {
                SPLIT_SB_2 = splitBreak;
                DT_SPLIT_SB_2 = date;
            }
            else
            {
                SPLIT_SB_1 = splitBreak;
                DT_SPLIT_SB_1 = date;
            }
        }
        else
        {
            cleanSplitSB();
            
            SPLIT_SB_1 = splitBreak;
            DT_SPLIT_SB_1 = date;
        }
    }

    /**
     * Drops the split state if the pair is complete or if a lone first period lies more than 24
     * hours before date; a lone recent first period is kept.
     */
    public static void verifyLastEventSB(Date date)
    {
        if (SPLIT_SB_1 != 0)
        {
            if (SPLIT_SB_2 != 0)
            {
                cleanSplitSB();
            }
            else
            {
                if (HosDateUtil.elapsed(DT_SPLIT_SB_1, date) > 24 * 3600)
                {
                    cleanSplitSB();
                }
            }
        }
    }
    
    public static void cleanSplitSB()
    {
        SPLIT_SB_1 = 0;
        SPLIT_SB_2 = 0;
        DT_SPLIT_SB_1 = null;
        DT_SPLIT_SB_2 = null;
    }

    /**
     * Same sum as getLeftTimeFromSbSplits checked against 8 hours; example: 5h and 2h leave 3600.
     */
    public static int getLeftTimeFromSbTeamSplits()
    {
        int timeMax = 3600 * 8; // combined splits in a period of 24 hours cannot be less than 8 hours
        int sum = SPLIT_SB_1 + SPLIT_SB_2;
        int diff = timeMax - sum;
        return diff <= 0 ? 0 : diff;
    }

    /**
     * Get left time in seconds that still able to go
     * @return the remaining time in seconds
     *
     */
    public static int getLeftTimeFromShortBreakSB()
    {
        int maxTimeTotal = 2 * 3600; // 120 minutes/24 hours cycle
        // Each slot was capped at 7200 by setShortBreakTimeSB and free slots add zero; example:
        // 1800 and 3600 used leave 1800.
        int timeUsed = SHORT_BREAK_SB_1+SHORT_BREAK_SB_2+SHORT_BREAK_SB_3+ SHORT_BREAK_SB_4;
        
        int time = maxTimeTotal - timeUsed;

        return time <= 0 ? 0 : time;
    }

    public static int getAccumulatedShortBreakSB()
    {
        return SHORT_BREAK_SB_1 + SHORT_BREAK_SB_2 + SHORT_BREAK_SB_3 + SHORT_BREAK_SB_4;
    }

    /**
     * Caps the period at 7200 seconds, then stores it in the first free slot. With all four in use
     * it overwrites the slot with the earliest date; before() is strict, so on a tie the lower
     * slot wins.
     */
    public static void setShortBreakTimeSB(int shortBreak, Date date)
    {
        if (shortBreak > 2 * 3600)
            shortBreak = 2 * 3600;
        
        if (SHORT_BREAK_SB_1 == 0)
        {
            SHORT_BREAK_SB_1 = shortBreak;
            DT_SHORT_BREAK_SB_1 = date;
        }
        else if (SHORT_BREAK_SB_2 == 0)
        {
            SHORT_BREAK_SB_2 = shortBreak;
            DT_SHORT_BREAK_SB_2 = date;
        }
        else if (SHORT_BREAK_SB_3 == 0)
        {
            SHORT_BREAK_SB_3 = shortBreak;
            DT_SHORT_BREAK_SB_3 = date;
        }
        else if (SHORT_BREAK_SB_4 == 0)
        {
            SHORT_BREAK_SB_4 = shortBreak;
            DT_SHORT_BREAK_SB_4 = date;
        }
        else
        {
            // get oldest
            Date dateOldest = DT_SHORT_BREAK_SB_1;
            // Example: dates 10:00, 08:00, 09:00 and 07:00 in slots 1 to 4 select slot 4; the last
            // comparison needs no dateOldest update because nothing follows it.
            Integer oldest = 1;
            if (DT_SHORT_BREAK_SB_2.before(dateOldest))
            {
                dateOldest = DT_SHORT_BREAK_SB_2;
                oldest = 2;
            }
            if (DT_SHORT_BREAK_SB_3.before(dateOldest))
            {
                dateOldest = DT_SHORT_BREAK_SB_3;
                oldest = 3;
            }
            if (DT_SHORT_BREAK_SB_4.before(dateOldest))
            {
                oldest = 4;
            }
            
            switch (oldest)
            {
                case 1:
                {
                    SHORT_BREAK_SB_1 = shortBreak;
                    DT_SHORT_BREAK_SB_1 = date;
                    break;
                }
                case 2:
                {
                    SHORT_BREAK_SB_2 = shortBreak;
                    DT_SHORT_BREAK_SB_2 = date;
                    break;
                }
                case 3:
                {
                    SHORT_BREAK_SB_3 = shortBreak;
                    DT_SHORT_BREAK_SB_3 = date;
                    break;
                }
                case 4:
                {
                    SHORT_BREAK_SB_4 = shortBreak;
                    DT_SHORT_BREAK_SB_4 = date;
                    break;
                }
            }
        }
    }

    /**
     * Frees each sleeper slot recorded more than 24 hours before date; a slot exactly 24 hours old
     * is kept.
     */
    public static void cleanOutOfWindownSB(Date date)
    {
        // remove out of 24 hours
        if (DT_SHORT_BREAK_SB_1 != null && (HosDateUtil.elapsed(DT_SHORT_BREAK_SB_1, date)) > 24 * 3600)
        {
            SHORT_BREAK_SB_1 = 0;
            DT_SHORT_BREAK_SB_1 = null;
        }
        if (DT_SHORT_BREAK_SB_2 != null && (HosDateUtil.elapsed(DT_SHORT_BREAK_SB_2, date)) > 24 * 3600)
        {
            SHORT_BREAK_SB_2 = 0;
            DT_SHORT_BREAK_SB_2 = null;
        }
        if (DT_SHORT_BREAK_SB_3 != null && (HosDateUtil.elapsed(DT_SHORT_BREAK_SB_3, date)) > 24 * 3600)
        {
            SHORT_BREAK_SB_3 = 0;
            DT_SHORT_BREAK_SB_3 = null;
        }
        if (DT_SHORT_BREAK_SB_4 != null && (HosDateUtil.elapsed(DT_SHORT_BREAK_SB_4, date)) > 24 * 3600)
        {
            SHORT_BREAK_SB_4 = 0;
            DT_SHORT_BREAK_SB_4 = null;
        }
    }
    

    /**
     * Get left time in seconds that still able to go
     * @return the remaining time in seconds
     *
     */
    public static int getLeftTimeFromShortBreakOFF()
    {
        int maxTimeTotal = 2 * 3600; // 120 minutes/24 hours cycle
        // Example: breaks of 3600 and 1800 leave 1800; four full 7200 slots leave 0.
        int timeUsed = SHORT_BREAK_OFF_1+SHORT_BREAK_OFF_2+SHORT_BREAK_OFF_3+ SHORT_BREAK_OFF_4;
        
        int time = maxTimeTotal - timeUsed;

        return time <= 0 ? 0 : time;
    }

    public static int getAccumulatedShortBreakOFF()
    {
        return SHORT_BREAK_OFF_1 + SHORT_BREAK_OFF_2 + SHORT_BREAK_OFF_3 + SHORT_BREAK_OFF_4;
    }

    /**
     * Frees all four sleeper short-break slots; the split pair is left as it is.
     */
    public static void cleanShortBreakSB()
    {
        SHORT_BREAK_SB_1 = 0;
        SHORT_BREAK_SB_2 = 0;
        SHORT_BREAK_SB_3 = 0;
        SHORT_BREAK_SB_4 = 0;
        DT_SHORT_BREAK_SB_1 = null;
        DT_SHORT_BREAK_SB_2 = null;
        DT_SHORT_BREAK_SB_3 = null;
        DT_SHORT_BREAK_SB_4 = null;
    }

    /**
     * Frees all four off-duty slots, leaving the sleeper slots and the split pair untouched.
     */
    public static void cleanShortBreakOFF()
    {
        SHORT_BREAK_OFF_1 = 0;
        SHORT_BREAK_OFF_2 = 0;
        SHORT_BREAK_OFF_3 = 0;
        SHORT_BREAK_OFF_4 = 0;
        DT_SHORT_BREAK_OFF_1 = null;
        DT_SHORT_BREAK_OFF_2 = null;
        DT_SHORT_BREAK_OFF_3 = null;
        DT_SHORT_BREAK_OFF_4 = null;
    }

    /**
     * Off-duty counterpart of setShortBreakTimeSB, with the same 7200-second cap, slot order and
     * earliest-date replacement.
     */
    public static void setShortBreakTimeOFF(int shortBreak, Date date)
    {
        if (shortBreak > 2 * 3600)
            shortBreak = 2 * 3600;
        
        if (SHORT_BREAK_OFF_1 == 0)
        {
            SHORT_BREAK_OFF_1 = shortBreak;
            DT_SHORT_BREAK_OFF_1 = date;
        }
        else if (SHORT_BREAK_OFF_2 == 0)
        {
            SHORT_BREAK_OFF_2 = shortBreak;
            DT_SHORT_BREAK_OFF_2 = date;
        }
        else if (SHORT_BREAK_OFF_3 == 0)
        {
            SHORT_BREAK_OFF_3 = shortBreak;
            DT_SHORT_BREAK_OFF_3 = date;
        }
        else if (SHORT_BREAK_OFF_4 == 0)
        {
            SHORT_BREAK_OFF_4 = shortBreak;
            DT_SHORT_BREAK_OFF_4 = date;
        }
        else
        {
            // get oldest
            Date dateOldest = DT_SHORT_BREAK_OFF_1;
            Integer oldest = 1;
            if (DT_SHORT_BREAK_OFF_2.before(dateOldest))
            {
                dateOldest = DT_SHORT_BREAK_OFF_2;
                oldest = 2;
            }
            if (DT_SHORT_BREAK_OFF_3.before(dateOldest))
            {
                dateOldest = DT_SHORT_BREAK_OFF_3;
                oldest = 3;
            }
            if (DT_SHORT_BREAK_OFF_4.before(dateOldest))
            {
                oldest = 4;
            }
            
            switch (oldest)
            {
                case 1:
                {
                    SHORT_BREAK_OFF_1 = shortBreak;
                    DT_SHORT_BREAK_OFF_1 = date;
                    break;
                }
                case 2:
                {
                    SHORT_BREAK_OFF_2 = shortBreak;
                    DT_SHORT_BREAK_OFF_2 = date;
                    break;
                }
                case 3:
                {
                    SHORT_BREAK_OFF_3 = shortBreak;
                    DT_SHORT_BREAK_OFF_3 = date;
                    break;
                }
                case 4:
                {
                    SHORT_BREAK_OFF_4 = shortBreak;
                    DT_SHORT_BREAK_OFF_4 = date;
                    break;
                }
            }
        }
    }

    /**
     * Frees off-duty slots older than 24 hours before date, with the same boundary as
     * cleanOutOfWindownSB.
     */
    public static void cleanOutOfWindownOFF(Date date)
    {
        // remove out of 24 hours
        if (DT_SHORT_BREAK_OFF_1 != null && (HosDateUtil.elapsed(DT_SHORT_BREAK_OFF_1, date)) > 24 * 3600)
        {
            SHORT_BREAK_OFF_1 = 0;
            DT_SHORT_BREAK_OFF_1 = null;
        }
        if (DT_SHORT_BREAK_OFF_2 != null && (HosDateUtil.elapsed(DT_SHORT_BREAK_OFF_2, date)) > 24 * 3600)
        {
            SHORT_BREAK_OFF_2 = 0;
            DT_SHORT_BREAK_OFF_2 = null;
        }
        if (DT_SHORT_BREAK_OFF_3 != null && (HosDateUtil.elapsed(DT_SHORT_BREAK_OFF_3, date)) > 24 * 3600)
        {
            SHORT_BREAK_OFF_3 = 0;
            DT_SHORT_BREAK_OFF_3 = null;
        }
        if (DT_SHORT_BREAK_OFF_4 != null && (HosDateUtil.elapsed(DT_SHORT_BREAK_OFF_4, date)) > 24 * 3600)
        {
            SHORT_BREAK_OFF_4 = 0;
            DT_SHORT_BREAK_OFF_4 = null;
        }
    }
}
