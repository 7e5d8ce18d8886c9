/*
 * Tracks two sleeper split periods in static slots shared by all callers, against an 8-hour
 * target, keeping the larger periods as more arrive. setSplitBreakTimeSB records each period,
 * verifyLastEventSB trims the pair using the latest off-duty length, and the getLeftTime methods
 * report what remains, floored at zero.
 */
package com.pellenex.eld.hos.rules.ca.member;

import java.util.Date;

public class T60NOnDuttyRuleMember
{
    private static int SPLIT_SB_1 = 0;
    private static Date DT_SPLIT_SB_1 = null;
    private static int SPLIT_SB_2 = 0;
    private static Date DT_SPLIT_SB_2 = null;
    
    public static int getAccumulatedSplitSB()
    {
        return SPLIT_SB_1 + SPLIT_SB_2;
    }

    public static int getLeftTimeFromSplitsSB()
    {
        int time = (8 * 3600) - (SPLIT_SB_1 + SPLIT_SB_2);
        return time <= 0 ? 0 : time;
    }

    /**
     * Fills slot 1 then slot 2. After that the new period lands in slot 2: slot 1 keeps the larger
     * old one when the new one beats both, or takes the old slot 2 when it beats slot 1 alone.
     * Example: slots 3h and 5h with a new 6h end as 5h and 6h.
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
            SPLIT_SB_2 = splitBreak;
            DT_SPLIT_SB_2 = date;
        }
        else
        {
            // a new interval longer than both previous ones keeps only the bigger of them
            if ((splitBreak > SPLIT_SB_1) && 
                (splitBreak > SPLIT_SB_2))
            {
                // reset/shift to keep bigger
                if (SPLIT_SB_1 < SPLIT_SB_2)
                {
                    SPLIT_SB_1 = SPLIT_SB_2;
                    DT_SPLIT_SB_1 = DT_SPLIT_SB_2;
                }
            }
            else // reset/shift
            {
                if (splitBreak > SPLIT_SB_1)
                {
                    SPLIT_SB_1 = SPLIT_SB_2;
                    DT_SPLIT_SB_1 = DT_SPLIT_SB_2;
                }
            }
            
            // mark last splitbreak
            SPLIT_SB_2 = splitBreak;
            DT_SPLIT_SB_2 = date;
        }
    }

    /**
     * Only a full pair is trimmed. offTime at most both keeps the larger in slot 1 and frees slot
     * 2; offTime above slot 1 moves slot 2 into slot 1 and frees slot 2, unless it beats both and
     * slot 1 is already the larger. offTime above slot 2 alone changes nothing.
     */
    public static void verifyLastEventSB(Date date, int offTime)
    {
        if (SPLIT_SB_1 != 0)
        {
            if (SPLIT_SB_2 != 0)
            {
                // not longer than either interval: keep the bigger one only
                if ((offTime <= SPLIT_SB_1) && 
                    (offTime <= SPLIT_SB_2))
                {
                    if (SPLIT_SB_2 > SPLIT_SB_1)
                    {
                        SPLIT_SB_1 = SPLIT_SB_2;
                        DT_SPLIT_SB_1 = DT_SPLIT_SB_2;
                    }
                    
                    SPLIT_SB_2 = 0;
                    DT_SPLIT_SB_2 = null;
                }
                
                if ((offTime > SPLIT_SB_1) && 
                    (offTime > SPLIT_SB_2))
                {
                    if (SPLIT_SB_1 < SPLIT_SB_2)
                    {
                        SPLIT_SB_1 = SPLIT_SB_2;
                        DT_SPLIT_SB_1 = DT_SPLIT_SB_2;
                        
                        SPLIT_SB_2 = 0;
                        DT_SPLIT_SB_2 = null;
                    }
                }
                else // reset/shift
                {
                    if (offTime > SPLIT_SB_1)
                    {
                        SPLIT_SB_1 = SPLIT_SB_2;
                        DT_SPLIT_SB_1 = DT_SPLIT_SB_2;
                        
                        SPLIT_SB_2 = 0;
                        DT_SPLIT_SB_2 = null;
                    }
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
     * Example: slots of 5h and 2h leave 3600.
     */
    public static int getLeftTimeFromTeamSplitsSB()
    {
        int timeMax = 3600 * 8; // combined splits in a period of 24 hours cannot be less than 8 hours
        int sum = SPLIT_SB_1 + SPLIT_SB_2;
        int diff = timeMax - sum;
        return diff <= 0 ? 0 : diff;
    }
}
