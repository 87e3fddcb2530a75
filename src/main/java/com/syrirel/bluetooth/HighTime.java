package com.syrirel.bluetooth;

import android.util.Log;

import java.util.TimeZone;

/**
 * Converts between calendar fields and counts of 100 ns units. All intermediate values live in
 * static fields, so calls from more than one thread can overwrite each other's results.
 */
public class HighTime {
	private static final String TimeTag = "High Time";
	// ************ common variables *****************
	private static long timespan;
	private static OhcoCommonHeader pCommonHdr = new OhcoCommonHeader();
	private static int[] anMonthDayInYear = { 0, 31, 59, 90, 120, 151, 181,
			212, 243, 273, 304, 334, 365 };
	private static long nDaysAbsolute = 0;
	private static long nSecsInDay = 0, nMinutesInDay = 0, n400Years = 0,
			n400Century = 0, n4Years = 0, n4Day = 0, n4Yr = 0;
	private static boolean bLeap4 = true;
	private static long nHNanosThisDay = 0;
	private static long nMillisThisDay = 0;
	private static OhcoCommonHeader.LARGE_INTEGER m_liTime = pCommonHdr.new LARGE_INTEGER();
	private static OhcoCommonHeader.LARGE_INTEGER m_liSpan = pCommonHdr.new LARGE_INTEGER();
	public static OhcoCommonHeader.HighTimeFormat tmTemp = pCommonHdr.new HighTimeFormat();

	OhcoCommonHeader.HighTimeStatus m_status = pCommonHdr.new HighTimeStatus();

	/**
	 * Subtracts the local offset from the argument in place and returns the same object. When no
	 * device is connected, the value is left unchanged.
	 */
	public static OhcoCommonHeader.LARGE_INTEGER toGMT(
			OhcoCommonHeader.LARGE_INTEGER temp) {
		Log.i(TimeTag, "toGMT");
		long GMT_time;
		try {
			if (Macros.deviceconnected) {
				GMT_time = getLocalGMTDiff();
				GMT_time = temp.QuadPart - GMT_time;
				temp.QuadPart = GMT_time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public static OhcoCommonHeader.LARGE_INTEGER toLocal(
			OhcoCommonHeader.LARGE_INTEGER temp) {
		// Adds the local offset to the argument in place. m_liTime is set to refer to the caller's
		// object, not a copy.
		Log.i(TimeTag, "toLocal");
		long Local_time;
		try {
			if (Macros.deviceconnected) {
				m_liTime = temp;
				Local_time = getLocalGMTDiff();
				Local_time = Local_time + m_liTime.QuadPart;
				temp.QuadPart = Local_time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * When no device is connected, this returns the span stored by the previous call, which is 0
	 * before any call.
	 */
	public static long getLocalGMTDiff() {

		Log.i(TimeTag, "GetLocalGMTDiff");
		if (Macros.deviceconnected) {
			int bias = getTimeZoneInformation();
			// The bias is passed as minutes. A +5:30 zone gives 330 minutes, which becomes
			// 198,000,000,000 units of 100 ns.
			setHighTimeSpan(0, 0, bias, 0, 0, 0, 0);

		}
		return timespan;
	}

	private static int getTimeZoneInformation() {
		Log.i(TimeTag, "GetTimeZoneInformation");
		int bias = 0;
		TimeZone tz;
		try {
			if (Macros.deviceconnected) {
				tz = TimeZone.getDefault();
				int offset_value = tz.getOffset(System.currentTimeMillis());
				// getOffset includes any daylight saving now in effect. These steps net to offset_value / 60000:
				// for 19,800,000 ms, hour is 5 and min goes 330, then 30, then 330. Offsets west
				// of GMT give negative minutes.
				int hour = offset_value / (60 * 60 * 1000);
				int min = offset_value / (60 * 1000);
				min = min - (60 * hour);
				min = min + (hour * 60);
				bias = min;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return bias;
	}

	/************************************************************************
	 * 
	 * Routine Name: setHighTimeSpan
	 * 
	 * Description: Set span components into a time span
	 * 
	 * Input: lDays The number of days in the span nHours The number of hours in
	 * the span nMinutes The number of minutes in the span nSeconds The number
	 * of seconds in the span nMillis The number of milliseconds in the span
	 * nMicros The number of microseconds in the span nNanos The number of
	 * nanoseconds in the span
	 * 
	 * Output: the span in units of 100 nanoseconds, stored in timespan
	 * 
	 * Return Value: None
	 * 
	 ***********************************************************************/
	public static void setHighTimeSpan(long lDays, int nHours, int nMinutes,
			int nSeconds, int nMillis, int nMicros, int nNanos) {

		try {
			if (Macros.deviceconnected) {
				Log.i(TimeTag, "SetHighTimeSpan");
				// Use nanos to generate hundreds-nanos.
				int nHundredsNanos;

				// Rounds to the nearest 100 ns, with halves going away from zero: 149 gives 1, 150
				// gives 2, -150 gives -2.
				if (nNanos >= 0) {
					nHundredsNanos = (nNanos + 50) / 100;
				} else {
					nHundredsNanos = (nNanos - 50) / 100;
				}

				// Use hundreds-nanos to generate micros.
				nMicros += nHundredsNanos / 10;

				// Keep residual in hundreds-nanos.
				nHundredsNanos = nHundredsNanos % 10;

				// Use micros to generate millis.
				nMillis += (nMicros / 1000);

				// Each step carries whole units upward. Java's % keeps the dividend's sign, so
				// negative inputs stay negative in every component; -300 minutes becomes -5 hours
				// and 0 minutes.
				nMicros = nMicros % 1000;

				// Use millis to generate seconds.
				nSeconds += (nMillis / 1000);

				nMillis %= 1000;

				// Use seconds to generate minutes.
				nMinutes += (nSeconds / 60);
				nSeconds %= 60;

				// Use minutes to generate hours.
				nHours += (nMinutes / 60);
				nMinutes %= 60;

				// Use hours to generate days.
				lDays += (nHours / 24);
				nHours %= 24;

				// Place results into time span in units of 100-nanoseconds.
				m_liSpan.QuadPart = lDays;
				m_liSpan.QuadPart *= 86400;
				m_liSpan.QuadPart += ((long) (nHours * 3600))
						+ ((long) (nMinutes * 60))
						+ ((long) (nSeconds));

				m_liSpan.QuadPart *= 10000000;
				m_liSpan.QuadPart += ((long) (nMillis * 10000))
						+ ((long) (nMicros * 10))
						+ ((long) (nHundredsNanos));

				// HighPart is the signed upper 32 bits and LowPart the unsigned lower 32 bits, so
				// HighPart * 2^32 + LowPart equals QuadPart.
				m_liSpan.HighPart = (m_liSpan.QuadPart >> 32);

				m_liSpan.LowPart = (m_liSpan.QuadPart - (m_liSpan.HighPart << 32));
				timespan = m_liSpan.QuadPart;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************************************************************************
	 * 
	 * Routine Name: convertTimeToLongLong
	 * 
	 * Description: Convert a HighTimeFormat into a value in units of 100
	 * nanoseconds encoded as an int64
	 * 
	 * Input: SrcTime Source value
	 * 
	 * Return Value: the converted value, or an empty LARGE_INTEGER if the
	 * year or month is out of range
	 * 
	 ***********************************************************************/
	public static OhcoCommonHeader.LARGE_INTEGER convertTimeToLongLong(
			OhcoCommonHeader.HighTimeFormat SrcTime,
			OhcoCommonHeader.LARGE_INTEGER liDestTime) {
		OhcoCommonHeader.LARGE_INTEGER nDate = pCommonHdr.new LARGE_INTEGER();
		OhcoCommonHeader.LARGE_INTEGER error = pCommonHdr.new LARGE_INTEGER();

		int bIsLeapYear;
		int iDays;
		int nHour, nMinute, nSecond, nMilliSecond, nMicroSecond;
		int nHundredsNano;

		iDays = SrcTime.nDay;
		nHour = SrcTime.nHour;
		nMinute = SrcTime.nMinute;

		nSecond = SrcTime.nSecond;
		nMilliSecond = SrcTime.nMilli;
		nMicroSecond = SrcTime.nMicro;

		// Rounds to the nearest 100 ns with halves going up. There is no separate path for
		// negative values here.
		nHundredsNano = (SrcTime.nNano + 50) / 100;

		// The month check also keeps the anMonthDayInYear index within 0 to 11.
		if (SrcTime.nYear <= 29000 && SrcTime.nYear >= -29000
				&& SrcTime.nMonth >= 1 && SrcTime.nMonth <= 12) {

			// set leap year flag
			if (((SrcTime.nYear & 0x3) == 0)
					&& ((SrcTime.nYear % 100) != 0 || (SrcTime.nYear % 400) == 0)) {
				bIsLeapYear = 1;
			} else {
				bIsLeapYear = 0;
			}

			// Use hundreds-nanos to generate micros.
			nMicroSecond += (nHundredsNano / 10);

			// Keep residual in hundreds-nanos.
			nHundredsNano = nHundredsNano % 10;

			// Use micros to generate millis.
			nMilliSecond += nMicroSecond / 1000;

			nMicroSecond = nMicroSecond % 1000;

			// Use millis to generate seconds.
			nSecond += nMilliSecond / 1000;

			nMilliSecond %= 1000;

			// Use seconds to generate minutes.
			nMinute += nSecond / 60;
			nSecond %= 60;

			// Use minutes to generate hours.
			nHour += nMinute / 60;
			nMinute %= 60;
			// Use hours to generate days.
			iDays += nHour / 24;
			nHour %= 24;
			// convert the date to an absolute day count
			nDate.QuadPart = SrcTime.nYear * 365 + SrcTime.nYear / 4
					- SrcTime.nYear / 100 + SrcTime.nYear / 400
					+ anMonthDayInYear[SrcTime.nMonth - 1] + iDays;

			// The count above already includes this year's leap day, so January and February of a
			// leap year take that day back.
			if (SrcTime.nMonth <= 2 && bIsLeapYear != 0) {
				--nDate.QuadPart;
			}

			// A count of 0 (for example year 0, 1 January) takes the fixed value instead of being
			// shifted. convertLongLongToTime treats a zero day count the same way.
			if (nDate.QuadPart == 0) {
				// special case when the external time is uninitialized
				nDate.QuadPart = 719528;
			} else {
				// With this count, 1 January 1601 gives 584754, so that date becomes 0.
				// convertLongLongToTime adds the same constant back.
				nDate.QuadPart -= 584754;
			}

			nDate.QuadPart *= 86400;
			nDate.QuadPart += nHour * 3600 + nMinute * 60 + nSecond;
			nDate.QuadPart *= 10000000;
			nDate.QuadPart += nMilliSecond * 10000 + nMicroSecond * 10
					+ nHundredsNano;
		} else {
			nDate = error;
		}

		return (nDate);
	}

	public static OhcoCommonHeader.HighTimeFormat convertLongLongToTime(
			OhcoCommonHeader.LARGE_INTEGER liSrcTime,
			OhcoCommonHeader.HighTimeFormat DestTime) {
		OhcoCommonHeader.LARGE_INTEGER nTempTime = liSrcTime;
		
		// nTempTime is the caller's object, so these divisions overwrite liSrcTime; afterwards it
		// holds the day count.
		nHNanosThisDay = (nTempTime.QuadPart % (10000000));
		
		nTempTime.QuadPart /= 10000000;
		
		nSecsInDay = nTempTime.QuadPart % 86400;
		
		nTempTime.QuadPart /= 86400;
		
		nDaysAbsolute = nTempTime.QuadPart;

		if (nDaysAbsolute == 0) {
			
			nDaysAbsolute = 719528; /* special case for uninitialized */
		} else {
			
			nDaysAbsolute += 584754;
		}
		
		// Day of week runs from 1 to 7. The count 584754 (1 January 1601) gives 2.
		DestTime.nDayOfWeek = (((int) ((nDaysAbsolute - 1) % 7)) + 1);
		
		// 146097 days make 400 Gregorian years, 36524 a century without its leap day, and 1461
		// four years with one leap day.
		n400Years = nDaysAbsolute / 146097;
		
		nDaysAbsolute %= 146097;
		
		n400Century = (nDaysAbsolute - 1) / 36524;
		bLeap4 = true;
		

		if (n400Century != 0) {
					nDaysAbsolute = (nDaysAbsolute - 1) % 36524;
					n4Years = (nDaysAbsolute + 1) / 1461;
					if (n4Years != 0) {
						n4Day = (nDaysAbsolute + 1) % 1461;
					} else {
						bLeap4 = false;
						n4Day = nDaysAbsolute;
					}
			} else {
					n4Years = nDaysAbsolute / 1461;
					n4Day = nDaysAbsolute % 1461;
				}
		
		if (bLeap4) {
			/* individual year in a set of four; leaps <=> ((Year%4)==0) */
			n4Yr = (n4Day - 1) / 365;

			if (n4Yr != 0) {
				n4Day = (n4Day - 1) % 365;
			}
		} else {
			n4Yr = n4Day / 365;
			n4Day %= 365;
		}
		DestTime.nDayOfYear = ((int) n4Day) + 1;
		DestTime.nYear = ((int) (n400Years * 400 + n400Century * 100 + n4Years * 4 + n4Yr));

		// In the leap year of a four-year set, 0-based day 59 is 29 February. Later days shift
		// down by one so the common-year table applies.
		if (n4Yr == 0 && bLeap4) {
			if (n4Day == 59) {
				DestTime.nMonth = 2;
				DestTime.nDay = 29;
				doTime(DestTime);
				tmTemp = DestTime;
				return DestTime;
			}
			if (n4Day >= 60) {
				--n4Day;
			}
		}
		// From here n4Day is 1-based. n4Day / 32 + 1 never exceeds the true month, so the loop
		// only moves forward: day 45 gives month 2, day 45 - 31 = 14.
		++n4Day;

		/* estimate the 1-based month from the day of the year */
		DestTime.nMonth = (int) ((n4Day >> 5) + 1);
		
		/* fine tune */
		while (n4Day > anMonthDayInYear[DestTime.nMonth]) {
			++DestTime.nMonth;
		}

		/* get day-of-month result */
		DestTime.nDay = (int) (n4Day - anMonthDayInYear[DestTime.nMonth - 1]);
		
		// Fill in the time of day information
		doTime(DestTime);
		tmTemp = DestTime;
		
		return DestTime;
	}

	/**
	 * Reads nSecsInDay and nHNanosThisDay left by convertLongLongToTime, so it must run right
	 * after that conversion.
	 */
	public static void doTime(OhcoCommonHeader.HighTimeFormat DestTime) {
		if (nSecsInDay == 0) {
			DestTime.nSecond = 0;
			DestTime.nMinute = 0;
			DestTime.nHour = 0;
		} else {
			DestTime.nSecond = (int) (nSecsInDay % 60);
			nMinutesInDay = nSecsInDay / 60;
			DestTime.nMinute = ((int) nMinutesInDay) % 60;
			DestTime.nHour = ((int) nMinutesInDay) / 60;
		}

		if (nHNanosThisDay == 0) {
			DestTime.nNano = 0;
			DestTime.nMicro = 0;
			DestTime.nMilli = 0;
		} else {
			DestTime.nNano = ((int) (nHNanosThisDay % 10)) * 100;
			// This holds microseconds within the second: 1,234,567 gives nNano 700, nMicro 456,
			// nMilli 123.
			nMillisThisDay = nHNanosThisDay / 10;
			DestTime.nMicro = ((int) nMillisThisDay) % 1000;
			DestTime.nMilli = ((int) nMillisThisDay) / 1000;
		}

	}

}
