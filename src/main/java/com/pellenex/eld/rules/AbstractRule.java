/*
 * Base for hours-of-service rules: it owns the violation, reset and real-reset lists that
 * subclasses fill and callers read through the getters, which return the fields themselves rather
 * than copies. Summary, pre-processing and post-processing are defaults a subclass may override,
 * and records pass through them unchanged.
 */
package com.pellenex.eld.rules;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class AbstractRule implements HosRule {

  private static final boolean SHOW_LOG = true;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Seconds in one hour; HOUR_MILISEC is the same hour in milliseconds.
	 */
	protected static int HOUR = 3600;
	protected static int HOUR_MILISEC = 3600000;

	protected Record previous = null;
  protected Date startDate = null;

	protected int startingTime;

  protected List<ViolationData> violations = new ArrayList<ViolationData>();
  protected List<RestartData> resets = new ArrayList<RestartData>();
  protected List<RestartData> realResets = new ArrayList<RestartData>();

	@Override
	public Map<Clock, ClockData> summarize( Date date) {
		return null;
	}

  @Override
  public List<ViolationData> getViolations() {
    return violations;
  }

  @Override
  public List<RestartData> getResets() {
    return resets;
  }

  @Override
  public List<RestartData> getRealResets() {
    return realResets;
  }
  
	/**
	 * SHOW_LOG is a true constant, so every line goes to standard output.
	 */
	protected void printLog(String line){
		if(SHOW_LOG){
			System.out.println(line);
		}
		
	}

  /**
   * Adds a real reset of the given type, placed at atTime moved back by
   * offset seconds and then forward by plusOne seconds.
   */
  public void setRealReset(long deficit, Date atTime, long offset, long plusOne, Restart type)
  {
    // Example: atTime 12:00:00, offset 3600 and plusOne 1 give 11:00:00 and then 11:00:01; the
    // entry is appended to realResets, which getRealResets returns.
    Date d =  new Date();
    d.setTime ( atTime.getTime() - (offset * 1000) );
    
    d.setTime (  d.getTime() + (plusOne*1000 ) );
     realResets.add( new RestartData (type, d) );
  }
  
  @Override
  public List<Record> preProcessRecords( List<Record> records )
  {
      return records;
  }
  
    @Override
    public List<Record> postProcessRecords( List<Record> postProcessRecords )
    {
        return postProcessRecords;
    }
}
