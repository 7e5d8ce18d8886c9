/*
 * Serializable pairing of a restart kind with its remaining seconds, plus a formatter that renders
 * them as HH:MM.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;

public class RestartTimeLeft  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	
	private Restart reset;
	private Integer timeLeftSec;
	
	public RestartTimeLeft(Restart reset, Integer timeLeftSec) {
		super();
		this.reset = reset;
		this.timeLeftSec = timeLeftSec;
	}

	public Restart getReset() {
		return reset;
	}

	public void setReset(Restart reset) {
		this.reset = reset;
	}

	public Integer getTimeLeftSec() {
		return timeLeftSec;
	}

	public void setTimeLeftSec(Integer timeLeftSec) {
		this.timeLeftSec = timeLeftSec;
	}
	
	
	
	/**
	 * Any leftover seconds round up to a full minute, carrying into hours. For example, 3599 gives
	 * h=0, m=59, s=59, so m becomes 60, wraps to 0 and h=1, printing "01:00". Zero or negative
	 * prints "00:00", and a null value throws on unboxing.
	 */
	public String getTimeLeftFmtStr() {
		if(timeLeftSec<=0) return "00:00";
		int time = timeLeftSec;
		int h= time/(3600);
		int m= (time-h*3600)/60;
		int s = time-h*3600-m*60;
		if(s>0) {
			m++;
			if(m==60){
				if(m==60) m=0;
				h++;	
			}
		}
					
		StringBuilder sb = new StringBuilder();
		if(h<10) sb.append("0");
		sb.append(h);
		sb.append(":");
		if(m<10) sb.append("0");
		sb.append(m);
		return sb.toString();
	}

	
}
