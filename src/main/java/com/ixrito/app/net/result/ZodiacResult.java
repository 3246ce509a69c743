/*
 * Data model for a zodiac horoscope reply, nested as a horoscope, a list of time entries, a list
 * of zodiac entries per time and a list of themes per zodiac. Helpers turn stored strings and ids
 * into display values. Zodiac maps its id to drawables through HoroscopeSettings, falling back to
 * the launcher icon, and builds a period label from the current date according to its sort; sort
 * is transient and must be set by the caller with setSort. Theme parses comma-separated number
 * lists and maps a numeric category to a localized label.
 */
package com.ixrito.app.net.result;

import android.content.Context;

import com.ixrito.app.R;
import com.ixrito.app.flavor.HoroscopeSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ZodiacResult {

	private Horoscope horoscope;

	public Horoscope getHoroscope() {
		return horoscope;
	}

	public void setHoroscope(Horoscope horoscope) {
		this.horoscope = horoscope;
	}

	@Override
	public String toString() {
		return "ZodiacResult{" + "horoscope=" + horoscope + '}';
	}

	public static class Horoscope {

		private List<Time> time;

		public List<Time> getTime() {
			return time;
		}

		public void setTime(List<Time> time) {
			this.time = time;
		}

		@Override
		public String toString() {
			return "Horoscope{" + "time=" + time + '}';
		}

	}

	public static class Time {

		private List<Zodiac> zodiacs;

		public List<Zodiac> getZodiacs() {
			return zodiacs;
		}

		public void setZodiacs(List<Zodiac> zodiacs) {
			this.zodiacs = zodiacs;
		}

		@Override
		public String toString() {
			return "Time{" + "zodiacs=" + zodiacs + '}';
		}

	}

	/**
	 * One sign's entry: id, themes, an axis string and four quality scores, plus the transient
	 * sort used to label its period.
	 */
	public static class Zodiac {

		private Integer zodiac_id;

		private List<Theme> themes;

		private String axis;

		private int generalQuality;

		private int healthQuality;

		private int relationshipQuality;

		private int carrerQuality;

		/**
		 * Transient, so serialization skips it; it stays 0 unless setSort is called, and
		 * getDateText returns null for 0.
		 */
		private transient int sort;

		public Integer getZodiac_id() {
			return zodiac_id;
		}

		/**
		 * Falls back to the launcher drawable when zodiac_id is null; the big and alternative icon
		 * getters below follow the same rule.
		 */
		public int getZodiacIconResource() {
			return zodiac_id != null ? HoroscopeSettings
					.getZodiacSignResouce(zodiac_id) : R.drawable.launcher;

		}

		public void setZodiac_id(Integer zodiac_id) {
			this.zodiac_id = zodiac_id;
		}

		public List<Theme> getThemes() {
			return themes;
		}

		public void setThemes(List<Theme> themes) {
			this.themes = themes;
		}

		public int getSort() {
			return sort;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		public int getGeneralQuality() {
			return generalQuality;
		}

		public void setGeneralQuality(int generalQuality) {
			this.generalQuality = generalQuality;
		}

		public int getHealthQuality() {
			return healthQuality;
		}

		public void setHealthQuality(int healthQuality) {
			this.healthQuality = healthQuality;
		}

		public int getRelationshipQuality() {
			return relationshipQuality;
		}

		public void setRelationshipQuality(int relationshipQuality) {
			this.relationshipQuality = relationshipQuality;
		}

		public int getCarrerQuality() {
			return carrerQuality;
		}

		public void setCarrerQuality(int carrerQuality) {
			this.carrerQuality = carrerQuality;
		}

		public String getAxis() {
			return axis;
		}

		public void setAxis(String axis) {
			this.axis = axis;
		}

		public int getZodiacBigIcon() {
			return zodiac_id != null ? HoroscopeSettings.getZodiacSignResouceBig(zodiac_id) : R.drawable.launcher;

		}

		public int getZodiacSignAlternativ() {
			return zodiac_id != null ? HoroscopeSettings.getZodiacSignResouceAlternative(zodiac_id) : R.drawable.launcher;

		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Zodiac{").append("zodiac_id=").append(zodiac_id).append(", themes=").append(themes)
					.append(", axis='").append(axis).append('\'').append(", generalQuality=").append(generalQuality)
					.append(", healthQuality=").append(healthQuality).append(", relationshipQuality=")
					.append(relationshipQuality).append(", carrerQuality=").append(carrerQuality).append(", sort=")
					.append(sort).append('}');
			return sb.toString();
		}

		/**
		 * Year and month come from the device clock and default locale, so "MMMM" gives the full
		 * month name in the device's language.
		 */
		public String getDateText(Context _context) {
			String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
			String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());

			String ret = null;
			// sort: 1 = day, 2 = week, 3 = month, 4 = year
			switch (sort) {
			// Long date style of the default locale, so the order and spelling of day and month
			// follow the device settings.
			case 1:
				ret = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(new Date());
				break;
			case 2:
				// The year shown is the week's own: week 1 late in December belongs to the next
				// year, week 52 or 53 early in January to the last.
				GregorianCalendar calendar = new GregorianCalendar();
				// WEEK_OF_YEAR follows the calendar's default-locale rules for the first day of
				// the week and the first week of the year.
				int week = calendar.get(Calendar.WEEK_OF_YEAR);
				int weekYear = calendar.get(Calendar.YEAR);
				if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
					weekYear++;
				} else if (week >= 52 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
					weekYear--;
				}
				// The label is the localized week word, a space, the week number, " / " and the
				// adjusted year; for example, week 1 read in December of year Y shows Y + 1.
				ret = _context.getString(R.string.week) + " "
						+ String.valueOf(week) + " / " + weekYear;
				break;
			// Month name followed by year; any sort outside 1 to 4 matches no case and leaves ret
			// null.
			case 3:
				ret = month + " " + year;
				break;
			case 4:
				ret = year;
				break;

			}

			return ret;

		}

		/**
		 * Keeps only the last two comma-separated parts, so "a,b,c" gives "b, c". Two or fewer
		 * parts return the axis whole, and a null axis gives an empty string. Parts are not
		 * trimmed, so spaces after the commas stay in the result.
		 */
		public String getAxisText() {
			String ret = "";
			if (getAxis() != null) {
				String[] parts = getAxis().split(",");
				if (parts != null && parts.length > 2) {
					ret = parts[parts.length - 2] + ", " + parts[parts.length - 1];
				} else {
					ret = getAxis();
				}
			}
			return ret;
		}

	}

	/**
	 * One theme within a zodiac entry; several fields hold comma-separated numbers kept as strings
	 * and parsed on demand.
	 */
	public static class Theme {
		private String quality;
		private Integer theme_id;
		private String title;
		private String text;
		private String luckynumbers;

		public static final int THEME_ID_LUCKY_NUMBERS = 994;
		public static final int THEME_ID_MALE_COMPAT = 990;
		private String corr_male_pos;
		private String corr_male_pos_percent;
		private String corr_female_pos;
		private String corr_female_pos_percent;
		private String category;

		public String getQuality() {
			return quality;
		}

		public void setQuality(String quality) {
			this.quality = quality;
		}

		public Integer getTheme_id() {
			return theme_id;
		}

		public void setTheme_id(Integer theme_id) {
			this.theme_id = theme_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getLuckynumbers() {
			return luckynumbers;
		}

		/**
		 * Each array getter goes through getArrayFromString, so they all share its null rules.
		 */
		public int[] getLuckynumbersAsArray() {
			return getArrayFromString(luckynumbers);
		}

		public int[] getCorrelationMale() {
			return getArrayFromString(corr_male_pos);
		}

		public int[] getCorrelationMalePercent() {
			return getArrayFromString(corr_male_pos_percent);
		}

		public int[] getCorrelationFemale() {
			return getArrayFromString(corr_female_pos);
		}

		public int[] getCorrelationFemalePercent() {
			return getArrayFromString(corr_female_pos_percent);
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		/**
		 * Parses a comma-separated list, so "3,14,27" gives {3, 14, 27}. A null input returns null
		 * directly. An empty string, or any part that is not a bare integer such as " 14" with a
		 * leading space, makes parseInt throw, and null is returned instead of a partial array.
		 */
		public int[] getArrayFromString(String _stringArray) {
			try {
				if (_stringArray != null) {
					String[] strings = _stringArray.split(",");
					if (strings != null && strings.length > 0) {
						int[] ret = new int[strings.length];
						for (int i = 0; i < ret.length; i++) {
							ret[i] = Integer.parseInt(strings[i]);
						}

						return ret;

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public String getCorr_female_pos() {
			return corr_female_pos;
		}

		public void setCorr_female_pos(String corr_female_pos) {
			this.corr_female_pos = corr_female_pos;
		}

		public String getCorr_female_pos_percent() {
			return corr_female_pos_percent;
		}

		public void setCorr_female_pos_percent(String corr_female_pos_percent) {
			this.corr_female_pos_percent = corr_female_pos_percent;
		}

		public void setLuckynumbers(String luckynumbers) {
			this.luckynumbers = luckynumbers;
		}

		public String getCorr_male_pos() {
			return corr_male_pos;
		}

		public void setCorr_male_pos(String corr_male_pos) {
			this.corr_male_pos = corr_male_pos;
		}

		public String getCorr_male_pos_percent() {
			return corr_male_pos_percent;
		}

		public void setCorr_male_pos_percent(String corr_male_pos_percent) {
			this.corr_male_pos_percent = corr_male_pos_percent;
		}

		/**
		 * Returns 0 when category is null or not a whole number, because parseInt throws and the
		 * exception is ignored.
		 */
		public int getCategoryAsInteger() {
			int ret = 0;
			try {
				ret = Integer.parseInt(this.category);
			} catch (Exception e) {

			}
			return ret;
		}

		/**
		 * Maps 1 to general, 2 to relationship, 3 to career and 4 to health strings; any other
		 * value, including the 0 fallback of getCategoryAsInteger, gives null.
		 */
		public String getCategoryAsString(Context _context, int _category) {

			String ret = null;

			switch (_category) {
			case 1:
				ret = _context.getString(R.string.category_general);
				break;
			case 2:
				ret = _context.getString(R.string.category_relationship);

				break;
			case 3:
				ret = _context.getString(R.string.category_career);

				break;
			case 4:
				ret = _context.getString(R.string.category_health);

				break;

			}

			return ret;

		}

	}
}
