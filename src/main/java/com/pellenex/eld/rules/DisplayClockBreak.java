/*
 * Serializable holder that pairs a DisplayType with a boxed timeSeconds value, both settable after
 * construction. Because the value is boxed, timeSeconds may be null, and callers that unbox it
 * must handle that.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;

public class DisplayClockBreak 
    implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private DisplayType type;
    
    private Integer timeSeconds;

    public DisplayClockBreak(DisplayType type, Integer timeSeconds) {
        super();
        this.type = type;
        this.timeSeconds = timeSeconds;
    }
    
    public DisplayType getType() {
        return type;
    }

    public void setType(DisplayType type) {
        this.type = type;
    }

    public Integer getTimeSeconds() {
        return timeSeconds;
    }

    public void setTimeSeconds(Integer timeSeconds) {
        this.timeSeconds = timeSeconds;
    }
    
}
