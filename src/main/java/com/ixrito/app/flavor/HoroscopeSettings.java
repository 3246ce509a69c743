/*
 * Keeps the user's birth day, month and year, plus the zodiac sign and decade worked out from
 * them, as persisted settings bound through SettingsBinder, where 0 means "not set". The expected
 * order is: store zodiacDay and zodiacMonth, then call setupDecade, which derives the sign with
 * calculateSign and the decade with calculateDecade and stores both. Sign ids run 1 to 12,
 * starting with the sign that begins on 21 March. The three drawable lookups and getNameToSign
 * turn a stored sign id into an image or a display name.
 */
package com.ixrito.app.flavor;

import android.content.Context;

import com.ixrito.app.R;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.util.settings.binding.SettingsBinder;

public class HoroscopeSettings extends Settings{
	
	
	public static SettingsBinder<Boolean> zodiacDecadeDialogShown = new SettingsBinder<Boolean>("zodiacDecadeDialogShown", false, Boolean.class);
	/**
	 * Day, month and year default to 0, which isZodiacDaySet reads as "not entered yet".
	 */
	public static SettingsBinder<Integer> zodiacDay = new SettingsBinder<Integer>("zodiacDay",
			0, Integer.class);
	
	public static SettingsBinder<Integer> zodiacMonth = new SettingsBinder<Integer>("zodiacMonth",
			0, Integer.class);
	
	public static SettingsBinder<Integer> zodiacYear = new SettingsBinder<Integer>("zodiacYear",
			0, Integer.class);
	
	public static SettingsBinder<Integer> zodiacDecade = new SettingsBinder<Integer>("zodiacDecade",
			0, Integer.class);
	
	public static SettingsBinder<Integer> zodiacSign = new SettingsBinder<Integer>("zodiacSign",
			0, Integer.class);

	
    /**
     * True only when day, month, decade and sign are all non-zero; the year is not part of the
     * check. A month outside 1–12 makes calculateSign return 0 and calculateDecade then return 0,
     * so such a date keeps this false.
     */
    public static boolean isZodiacDaySet(){
    	return zodiacDay.get() != 0 && zodiacMonth.get() != 0 && zodiacDecade.get() != 0 && zodiacSign.get() != 0;
    }
    
    /**
     * The sign has to be stored before the decade is computed, because the decade step reads the
     * sign back from the store. Any exception ends the method, and the values stored up to that
     * point are left in place.
     */
    public static void setupDecade(){
    	try{
			int sign = calculateSign(HoroscopeSettings.zodiacDay.get(), HoroscopeSettings.zodiacMonth.get());
			HoroscopeSettings.zodiacSign.set(sign);
			int decade = calculateDecade(HoroscopeSettings.zodiacSign.get(), HoroscopeSettings.zodiacDay.get(), HoroscopeSettings.zodiacMonth.get());
			HoroscopeSettings.zodiacDecade.set(decade);
    	}catch(Exception e){e.getMessage();}
	}
	
	
	/**
	 * Maps sign ids 1–12 to the small sign drawables; any other id, 0 included, falls back to the
	 * launcher icon.
	 */
	public static int getZodiacSignResouce(int _id){
		int drawableId = 0;
		switch(_id){
		case 1: drawableId = R.drawable.aries;break;
		case 2: drawableId = R.drawable.taurus; break;
		case 3: drawableId = R.drawable.gemini; break;
		case 4: drawableId = R.drawable.cancer; break;
		case 5: drawableId = R.drawable.leo; break;
		case 6: drawableId = R.drawable.virgo; break;
		case 7: drawableId = R.drawable.libra; break;
		case 8: drawableId = R.drawable.scorpion; break;
		case 9: drawableId = R.drawable.sagittarus; break;
		case 10: drawableId = R.drawable.capricorn; break;
		case 11: drawableId = R.drawable.aquarius; break;
		case 12: drawableId = R.drawable.pisces; break;
		default: drawableId = R.drawable.launcher; break;
		}
		return drawableId;
	}
	
	/**
	 * Uses the same id mapping and fallback as getZodiacSignResouce, but returns the large image
	 * set.
	 */
	public static int getZodiacSignResouceBig(int _id){
		int drawableId = 0;
		switch(_id){
		case 1: drawableId = R.drawable.widder_t;break;
		case 2: drawableId = R.drawable.stier_t; break;
		case 3: drawableId = R.drawable.zwillinge_t; break;
		case 4: drawableId = R.drawable.krebs_t; break;
		case 5: drawableId = R.drawable.loewe_t; break;
		case 6: drawableId = R.drawable.jungfrau_t; break;
		case 7: drawableId = R.drawable.waage_t; break;
		case 8: drawableId = R.drawable.skorpion_t; break;
		case 9: drawableId = R.drawable.schuetze_t; break;
		case 10: drawableId = R.drawable.steinbock_t; break;
		case 11: drawableId = R.drawable.wassermann_t; break;
		case 12: drawableId = R.drawable.fische_t; break;
		default: drawableId = R.drawable.launcher; break;
		}
		
		return drawableId;
	}
	
	/**
	 * Uses the same id mapping and fallback again, returning the alternative image set.
	 */
	public static int getZodiacSignResouceAlternative(int _id){
		
		int drawableId = 0;
		switch(_id){
		case 1: drawableId = R.drawable.widder_i;break;
		case 2: drawableId = R.drawable.stier_i; break;
		case 3: drawableId = R.drawable.zwillinge_i; break;
		case 4: drawableId = R.drawable.krebs_i; break;
		case 5: drawableId = R.drawable.loewe_i; break;
		case 6: drawableId = R.drawable.jungfrau_i; break;
		case 7: drawableId = R.drawable.waage_i; break;
		case 8: drawableId = R.drawable.skorpion_i; break;
		case 9: drawableId = R.drawable.schuetze_i; break;
		case 10: drawableId = R.drawable.steinbock_i; break;
		case 11: drawableId = R.drawable.wassermann_i; break;
		case 12: drawableId = R.drawable.fische_i; break;
		default: drawableId = R.drawable.launcher; break;
		}
		
		return drawableId;
	}
	
	
	/**
	 * Splits each sign into three parts. Part 1 is the sign's first calendar month, plus a day or
	 * two of the next month for signs 4–9. Otherwise the result is 2 when the day is at or below
	 * that sign's threshold, else 3. For sign 1: 25 March gives 1, 5 April gives 2, 15 April gives
	 * 3. An unknown sign gives 0. The sign is not checked against the date, so pass the value
	 * calculateSign returned for the same day and month.
	 */
	public static int calculateDecade(int _sign, int _day, int _month){
		
		int decade = 0;
		
		if(_sign == 1){
			if(_month==3)
				decade = 1;
			else if(_day<=10)
				decade = 2;
			else
				decade = 3;
		}else if(_sign == 2){
			if(_month==4)
				decade = 1;
			else if(_day<=9)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 3){
			if(_month==5)
				decade = 1;
			else if(_day<=10)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 4){
			// For sign 4, 1 July still counts as the first part; 2–12 July gives 2, later days
			// give 3.
			if(_month==6 || (_month ==7 && _day == 1))
				decade = 1;
			else if(_day<=12)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 5){
			if(_month==7  || (_month ==8 && _day <= 2))
				decade = 1;
			else if(_day<=12)
				decade = 2;
			else
				decade = 3;
		}	
		else if(_sign == 6){
			if(_month==8 || (_month ==9 && _day <= 2))
				decade = 1;
			else if(_day<=12)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 7){
			if(_month==9 || (_month ==10 && _day <= 2))
				decade = 1;
			else if(_day<=12)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 8){
			if(_month==10 || (_month ==11 && _day <= 1))
				decade = 1;
			else if(_day<=11)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 9){
			if(_month==11 || (_month ==12 && _day <= 1))
				decade = 1;
			else if(_day<=11)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 10){
			if(_month==12)
				decade = 1;
			else if(_day<=10)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 11){
			if(_month==1)
				decade = 1;
			else if(_day<=9)
				decade = 2;
			else
				decade = 3;
		}
			
		else if(_sign == 12){
			if(_month==2)
				decade = 1;
			else if(_day<=10)
				decade = 2;
			else
				decade = 3;
		}
				
		return decade;
	}
	
	/**
	 * Each month has a cutoff day: days before it belong to the earlier sign, and the cutoff day
	 * and later belong to the next sign. For example, 19 January gives 10 and 20 January gives 11.
	 * Any month outside 1–12 gives 0. The day is not range-checked.
	 */
	public static int calculateSign(int day, int month) {
        switch (month) {
        case 1:
            return (day < 20 ? 10 : 11);
        case 2:
            return (day < 18 ? 11 : 12);
        case 3:
            return (day < 21 ? 12 : 1);
        case 4:
            return (day < 20 ? 1 : 2);
        case 5:
            return (day < 21 ? 2 : 3);
        case 6:
            return (day < 21 ? 3 : 4);
        case 7:
            return (day < 23 ? 4 : 5);
        case 8:
            return (day < 23 ? 5 : 6);
        case 9:
            return (day < 23 ? 6 : 7);
        case 10:
            return (day < 23 ? 7 : 8);
        case 11:
            return (day < 22 ? 8 : 9);
        case 12:
            return (day < 22 ? 9 : 10);
        default:
            return 0;
        }
    }
	
	/**
	 * Reads the zodiacs string array and uses signId - 1 as the index, so id 1 gives the first
	 * entry. An out-of-range or null id throws inside the try; the exception is printed and the
	 * method returns null, so callers must handle null.
	 */
	public static String getNameToSign(Context _context, Integer _signId){
		
		String signName = null;
		
		try{
			String[] signs = _context.getResources().getStringArray(R.array.zodiacs);
			signName = signs[_signId-1];
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return signName;
	}

}
