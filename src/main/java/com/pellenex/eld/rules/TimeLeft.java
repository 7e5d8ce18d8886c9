/*
 * Holds a count of seconds and an optional reference time, and formats them as text for display.
 * Outputs are hours to one decimal, day/hour/minute/second strings, and colon forms with seconds,
 * without seconds, or rounded up to the minute. Every formatter splits the total into hours,
 * minutes and seconds by integer division and pads each part under 10 with a leading zero. A count
 * of zero or less prints as zeros.
 */
package com.pellenex.eld.rules;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class TimeLeft implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Seconds per hour, as a BigDecimal for getHours.
	 */
	private static BigDecimal HOUR = new BigDecimal("3600");
	
	/**
	 * A null value here throws NullPointerException when any formatter unboxes it.
	 */
	private Integer seconds;
	/**
	 * Seconds value formatted by getReferenceTimeFmtHHMM; null unless set through a constructor or
	 * setter.
	 */
	private Integer referenceTime;
	
	public TimeLeft(Integer seconds) {
		this.seconds = seconds;
	}
	
	/**
	 * Long values are narrowed with intValue, so counts beyond the int range wrap, and a null
	 * argument throws NullPointerException.
	 */
	public TimeLeft(Long seconds) {
		this.seconds = seconds.intValue();
	}

	public TimeLeft(Integer seconds, Integer referenceTime) {
		this.seconds = seconds;
		this.referenceTime = referenceTime;
	}
	
	public TimeLeft(Long seconds, Long referenceTime) {
		this.seconds = seconds.intValue();
		this.referenceTime = referenceTime.intValue();
	}
	
	public TimeLeft(Integer seconds, Long referenceTime) {
		this.seconds = seconds;
		this.referenceTime = referenceTime.intValue();
	}
	
	public Integer getSeconds() {
		return seconds;
	}
	
	public Integer getReferenceTime() {
		return referenceTime;
	}
	
	public void setReferenceTime(Integer referenceTime) {
		this.referenceTime = referenceTime;
	}

	/**
	 * Divides by 3600 to one decimal, rounding down: 5400 gives 1.5 and 5399 gives 1.4.
	 */
	public float getHours() {
		BigDecimal b = new BigDecimal(String.valueOf(seconds));
		return b.divide(HOUR, 1, RoundingMode.FLOOR).floatValue();
	}


	/**
	 * Adds a day part only above 86400 seconds. 90061 gives 01d 01h 01m 01s, while 3725 gives 01h
	 * 02m 05s.
	 */
	public String getTimeStr() {
		if (seconds <= 0) {
			return "00h 00m 00s";
		} else {
			StringBuilder str = new StringBuilder();
			int s = seconds.intValue();
			
			if (s > 86400) {
				int d = s / 86400;
				if ((d) < 10) {
					str.append("0");
				}
				str.append(d).append("d ");
				s = s - (d * 24 * 3600);
			}
			
			int h = s / 3600;
			if (h > 0) {
				if ((h) < 10) {
					str.append("0");
				}
				str.append(h).append("h ");
			} else {
				str.append("00h ");
			}

			int temp = s - (h * 3600);

			int m = temp / 60;
			if (m > 0) {
				if ((m) < 10) {
					str.append("0");
				}
				str.append(m).append("m ");	
			} else {
				str.append("00m ");
			}

			int sec = temp - (m * 60);
			if (sec > 0) {
				if ((sec) < 10) {
					str.append("0");
				}
				str.append(sec).append("s");
			} else {
				str.append("00s");
			}

			return str.toString();
		}		
	}
	
	/**
	 * Same layout as getTimeStr without the day part, so the hours can exceed 24.
	 */
	public String getHHMMSSStr() {
		return getHHMMSSStr(seconds);
	}
	
	/**
	 * Formats referenceTime, not seconds, as HH:MM.
	 */
	public String getReferenceTimeFmtHHMM() {
		return getHHMMStr(referenceTime);
	}
	
	private String getHHMMSSStr(Integer seconds) {
		if (seconds <= 0) {
			return "00h 00m 00s";
		} else {
			StringBuilder str = new StringBuilder();
			int s = seconds.intValue();
			
			int h = s / 3600;
			if (h > 0) {
				if ((h) < 10) {
					str.append("0");
				}
				str.append(h).append("h ");	
			} else {
				str.append("00h ");
			}

			int temp = s - (h * 3600);

			int m = temp / 60;
			if (m > 0) {
				if ((m) < 10) {
					str.append("0");
				}
				str.append(m).append("m ");	
			} else {
				str.append("00m ");
			}
			

			int sec = temp - (m * 60);
			if (sec > 0) {
				if ((sec) < 10) {
					str.append("0");
				}
				str.append(sec).append("s");
			} else {
				str.append("00s");
			}

			return str.toString();

		}		
	}

	/**
	 * 3725 gives 01:02:05, while zero or less gives only 00:00.
	 */
	public String getHHMMSS() {
		if (seconds <= 0) {
			return "00:00";
		} else {
			StringBuilder str = new StringBuilder();
			int s = seconds.intValue();

			int h = s / 3600;		
			if (h > 0) {
				if ((h) < 10) {
					str.append("0");
				}
				str.append(h).append(":");
			} else {
				str.append("00:");
			}

			int temp = s - (h * 3600);

			int m = temp / 60;
			if (m > 0) {
				if ((m) < 10) {
					str.append("0");
				}
				str.append(m);	
			} else {
				str.append("00");
			}
			str.append(":");
			
			int sec = temp - (m * 60);
			if (sec > 0) {
				if ((sec) < 10) {
					str.append("0");
				}
				str.append(sec);
			} else {
				str.append("00");
			}

			return str.toString();
		}		
	}

	/**
	 * Drops leftover seconds, so 3725 and 3779 both give 01:02.
	 */
	public String getHHMMStr() {
		if (seconds <= 0) {
			return "00:00";
		} else {
			StringBuilder str = new StringBuilder();
			int s = seconds.intValue();

			int h = s / 3600;		
			if (h > 0) {
				if ((h) < 10) {
					str.append("0");
				}
				str.append(h).append(":");
			} else {
				str.append("00:");
			}

			int temp = s - (h * 3600);

			int m = temp / 60;
			if (m > 0) {
				if ((m) < 10) {
					str.append("0");
				}
				str.append(m);	
			} else {
				str.append("00");
			}

			return str.toString();
		}		
	}

	/**
	 * Public form that takes any seconds value; getReferenceTimeFmtHHMM passes referenceTime
	 * through it.
	 */
	public String getHHMMStr(Integer seconds) {
		if (seconds <= 0) {
			return "00:00";
		} else {
			StringBuilder str = new StringBuilder();
			int s = seconds.intValue();

			int h = s / 3600;		
			if (h > 0) {
				if ((h) < 10) {
					str.append("0");
				}
				str.append(h).append(":");
			} else {
				str.append("00:");
			}

			int temp = s - (h * 3600);

			int m = temp / 60;
			if (m > 0) {
				if ((m) < 10) {
					str.append("0");
				}
				str.append(m);	
			} else {
				str.append("00");
			}

			return str.toString();
		}		
	}

	/**
	 * Rounds any leftover seconds up to the next minute and carries a full hour, so 3725 gives
	 * 01:03 and 3599 gives 01:00. Hours always get at least two digits.
	 */
	public String getHHMMCountdownStr() {
		if (seconds <= 0) {
			return "00:00";
		} else {
			int s = seconds.intValue();
			
			int h = s / 3600;
			int m = (s - (h * 3600)) / 60;
			int sec = (s - (h * 3600) - (m * 60));
			
			// round leftover seconds up to the next minute
			if (sec > 0) {
				m++;
				if (m == 60) {
					if (m == 60)
						m = 0;
					h++;
				}
			}		
			
			StringBuilder str = new StringBuilder();
			if (h < 10) {
				str.append("0");
			}
			str.append(h).append(":");
			if (m < 10) {
				str.append("0");
			}
			str.append(m);
			
			return str.toString();
		}		
	}
	
	/**
	 * Prints the day-aware form from getTimeStr.
	 */
	@Override
	public String toString() {
		return this.getTimeStr();
	}
}
