/*
 * Describes one intro page and fills its views. The fields choose the layout, the title,
 * description and image, and pageType picks a page variant. The class is Parcelable so a page can
 * travel through Intent extras and fragment arguments. initView fills the common views, then loops
 * a bounce animation on the wipe hint when pageType is 1, or builds a day/month/year birthday
 * picker on a Calendar when it is 2. The picker's views, the Calendar and the calendarChanged flag
 * are instance fields shared by the click listeners and updateCalendar.
 */
package com.ixrito.app.intro;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ixrito.app.R;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.net.HoroscopeHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IntroductionViewModel implements Parcelable {
	public static final int ID_START = 1;
	public static final int ID_END = 2;

	/**
	 * 0 means no image; initView hides the ImageView for any value of 0 or less.
	 */
	private int  image = 0;
    private String title;
    private String description;
    private int    layout;
    /**
     * ID_START selects the swipe-hint page and ID_END selects the birthday picker; any other
     * value gets only the title, description and image.
     */
    private int    pageType;
    private int    animationCounte = 3;

	public IntroductionViewModel(int _img, String _title, String _desc, int _layoutRes, int _pageType) {
        image = _img;
        title = _title;
        description = _desc;
        layout = _layoutRes;
        pageType = _pageType;
    }

    /**
     * Reads in exactly the order writeToParcel writes (image, title, description, pageType,
     * layout); fields that are not parcelled, such as animationCounte, keep their initial values.
     */
    private IntroductionViewModel(Parcel in) {
        image = in.readInt();
        title = in.readString();
        description = in.readString();
        pageType = in.readInt();
        layout = in.readInt();
    }

    /**
     * Defaults pageType to 0, which gives a plain page.
     */
    public IntroductionViewModel(int _img, String _title, String _desc, int _layoutRes) {
	    this(_img, _title, _desc, _layoutRes, 0);
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(image);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(pageType);
        dest.writeInt(layout);
    }

	@Override
    public int describeContents() {
	    return 0;
    }

    /**
     * getParcelable and getParcelableArrayListExtra rebuild instances through this CREATOR.
     */
    public static final Creator<IntroductionViewModel> CREATOR = new Creator<IntroductionViewModel>() {
        @Override
        public IntroductionViewModel createFromParcel(Parcel in) {
            return new IntroductionViewModel(in);
        }

        @Override
        public IntroductionViewModel[] newArray(int size) {
            return new IntroductionViewModel[size];
        }
    };

	
	public void initView(View rootView, final IntroductionFragment _fragment) {
        TextView tvTitle = ((TextView) rootView.findViewById(R.id.intro_title));
        TextView tvDesc = ((TextView) rootView.findViewById(R.id.intro_desc));
        ImageView ivImage = ((ImageView) rootView.findViewById(R.id.intro_image));

		// The null checks let a layout leave out any of these three views.
		if (tvTitle != null) {
			tvTitle.setText(title);
		}

		if (tvDesc != null) {
			tvDesc.setText(description);
		}

	
		if (ivImage != null) {
            if(image > 0){
                ivImage.setImageResource(image);
	            ivImage.setVisibility(View.VISIBLE);
            } else {
	            ivImage.setVisibility(View.GONE);
            }
		}

		// The layout for this variant must contain intro_wipe, because tvWipe is used without a
		// null check.
		if(pageType == ID_START) {
			TextView tvWipe = ((TextView)rootView.findViewById(R.id.intro_wipe));

			Animation bounce = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.wipe_bounce);
			Animation.AnimationListener restartListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// restart to keep the wipe hint bouncing
					animation.start();
				}
			};
			
			bounce.setAnimationListener(restartListener);
			tvWipe.startAnimation(bounce);
		} else if(pageType == ID_END) {
			// The picker starts at the current date; a saved zodiac date, if one exists, replaces
			// it below.
			calendar = Calendar.getInstance();
			dateFormat = new SimpleDateFormat("dd");
			monthFormat = new SimpleDateFormat("MMM");
			yearFormat = new SimpleDateFormat("yyyy");

			birthday = (TextView) rootView.findViewById(R.id.intro_birthday);
			exit = (TextView) rootView.findViewById(R.id.intro_exit);

			datePlus = rootView.findViewById(R.id.date_plus);
			dateMinus = rootView.findViewById(R.id.date_minus);
			date = (EditText) rootView.findViewById(R.id.date_display);
			
			monthPlus = rootView.findViewById(R.id.month_plus);
			monthMinus = rootView.findViewById(R.id.month_minus);
			month = (EditText) rootView.findViewById(R.id.month_display);
			
			yearPlus = rootView.findViewById(R.id.year_plus);
			yearMinus = rootView.findViewById(R.id.year_minus);
			year = (EditText) rootView.findViewById(R.id.year_display);
			
			datePlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	// roll does not carry into larger fields: rolling up from 31 January gives 1
			    	// January, not 1 February.
			    	calendar.roll(Calendar.DAY_OF_MONTH, true);
			    	calendarChanged = true;
			    	updateCalendar();
				}
			});
			
			dateMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	calendar.roll(Calendar.DAY_OF_MONTH, false);
			    	calendarChanged = true;
			    	updateCalendar();
				}
			});
			
			monthPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	// Rolling the month keeps the year, and the day is pinned if it does not exist
			    	// in the new month; for example, 31 March rolled down becomes 28 or 29
			    	// February.
			    	calendar.roll(Calendar.MONTH, true);
			    	calendarChanged = true;
			    	updateCalendar();
				}
			});
			
			monthMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	calendar.roll(Calendar.MONTH, false);
			    	calendarChanged = true;
			    	updateCalendar();
				}
			});
			
			yearPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	calendar.roll(Calendar.YEAR, true);
			    	calendarChanged = true;
			    	updateCalendar();
				}
			});
			
			yearMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	calendar.roll(Calendar.YEAR, false);
			    	calendarChanged = true;
			    	updateCalendar();
				}
			});
			
			// The stored month is 1-based while Calendar.MONTH is 0-based, hence the minus one;
			// loading it does not set calendarChanged, so the exit button still reads skip.
			if (HoroscopeSettings.isZodiacDaySet()) {
				calendar.set(Calendar.DAY_OF_MONTH, HoroscopeSettings.zodiacDay
						.get().intValue());
				calendar.set(Calendar.MONTH,
						HoroscopeSettings.zodiacMonth.get().intValue() - 1);
				calendar.set(Calendar.YEAR, HoroscopeSettings.zodiacYear.get()
						.intValue());
			}

			// Fills the displays before any button is pressed.
			updateCalendar();
			
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (calendarChanged) {
						// setupZodiac receives Calendar's 0-based month, whereas calculateSign
						// below receives the 1-based month.
						BuildFlavor.getInstance().setupZodiac(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
						BuildFlavor.getInstance().updateMenuItemName(_fragment.getActivity());
						// RESULT_OK is set only on this path; leaving without a change keeps the
						// activity's default result.
						_fragment.getActivity().setResult(Activity.RESULT_OK);
						HoroscopeHandler.deleteContent();

						// calculate zodiac values
						int zodiacDay = calendar.get(Calendar.DAY_OF_MONTH);
						int zodiacMonth = calendar.get(Calendar.MONTH)+1;
						
						int sign = HoroscopeSettings.calculateSign(zodiacDay, zodiacMonth);
						String signName = HoroscopeSettings.getNameToSign(birthday.getContext(), sign);
						
						Answers.getInstance().logContentView(new ContentViewEvent()
								.putContentName("Setup Birthday")
								.putContentType("successful")
								.putCustomAttribute("sign", signName)
								.putContentId(String.valueOf(sign)));
					} else {
						// Leaving without a change logs a "not set" event with content id "0".
						Answers.getInstance().logContentView(new ContentViewEvent()
								.putContentName("Setup Birthday")
								.putContentType("not set")
								.putContentId("0"));
					}
					// The hosting activity finishes in both branches.
					_fragment.getActivity().finish();
				}
			});
		}
	}
	
	private TextView birthday;
	private TextView exit;
	
	private View datePlus;
	private View dateMinus;

	private EditText date;

	private View monthPlus;
	private View monthMinus;

	private EditText month;

	private View yearPlus;
	private View yearMinus;

	private EditText year;
	
	private Calendar calendar;

	private boolean calendarChanged;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat monthFormat;
	private SimpleDateFormat yearFormat;


	/**
	 * Recomputes the sign and its decade from the calendar's day and 1-based month; any exception
	 * from those calls clears the label instead of reaching the click listener. The label is shown
	 * only after a change, and the exit text switches from skip to done.
	 */
	private void updateCalendar() {		
		try {
			// calculate zodiac values
			int zodiacDay = calendar.get(Calendar.DAY_OF_MONTH);
			int zodiacMonth = calendar.get(Calendar.MONTH)+1;

			int sign = HoroscopeSettings.calculateSign(zodiacDay, zodiacMonth);
			int decade = HoroscopeSettings.calculateDecade(sign, zodiacDay, zodiacMonth);
			
			String signName = HoroscopeSettings.getNameToSign(birthday.getContext(), sign);
			// Produces the sign name, a space, the decade number, a dot and the localized decade
			// word, for example "<sign> 2. <decade>".
			birthday.setText(signName + " " + String.valueOf(decade) + ". " + birthday.getContext().getString(R.string.decade));
		} catch (Exception e) {
			e.getMessage();
			birthday.setText("");
		}
		
		birthday.setVisibility(calendarChanged ? View.VISIBLE : View.GONE);
		exit.setText(calendarChanged ? exit.getContext().getString(R.string.intro_done) : exit.getContext().getString(R.string.intro_skip));
		
		// The day, month and year boxes use dd, MMM and yyyy, so 5 March 1990 shows "05", a short
		// locale month name, and "1990".
		date.setText(dateFormat.format(calendar.getTime()));
		month.setText(monthFormat.format(calendar.getTime()));
		year.setText(yearFormat.format(calendar.getTime()));
	}
	
	public int getLayout() {
		return layout;
	}
	
	public int getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getPageType() {
		return pageType;
	}

	/**
	 * Changes which variant initView builds the next time it runs.
	 */
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

}
