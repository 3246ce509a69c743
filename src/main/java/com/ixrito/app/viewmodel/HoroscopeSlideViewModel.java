/*
 * Runs one horoscope page in a slide pager. initView fills a single-column RecyclerView through a
 * HoroscopeDataAdapter, which is wrapped in a MoPub native-ad adapter. It also shows the sign's
 * big icon and can resume a postponed shared-element enter transition. Adapter clicks either
 * scroll the list to a theme category or open a share dialog. For the dialog, static factories
 * inflate a preview layout per theme kind and fill common fields through fillBaseShareLayout. On
 * confirm, getViewBitmap rasterizes that preview and hands the bitmap to HoroscopeActivity.share.
 * Initialization waits until an item is present, so setImageItem finishes it when the constructor
 * received none.
 */
package com.ixrito.app.viewmodel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.R;
import com.ixrito.app.activities.BaseActivity;
import com.ixrito.app.activities.HoroscopeActivity;
import com.ixrito.app.adapter.HoroscopeDataAdapter;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.net.result.ZodiacResult;
import com.ixrito.app.view.DividerItemDecoration;
import com.ixrito.app.view.HoloCircularProgressBar;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.NativeResponse;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Acts as its own click listener for the adapter rows and for plain view clicks, so every list
 * interaction comes back through onItemClicked or onClick.
 */
public class HoroscopeSlideViewModel extends AScreenSlideViewModel
		implements
			View.OnClickListener,
			HoroscopeDataAdapter.OnClickListener
{

	/**
	 * Scroll-state changes pause and resume every Picasso request carrying this tag, so the tag
	 * groups the list's image loads.
	 */
	public static final String STATIC_SLIDE_LOAD_TAG = "STATIC_SLIDE_LOAD_TAG";
	/**
	 * The item's custom object is cast to ZodiacResult.Zodiac wherever it is read, so an item
	 * holding any other type throws ClassCastException.
	 */
	private ImageItem mItem;
	/**
	 * Becomes true only when initView ran with a non-null item, which stops setImageItem from
	 * building the list a second time.
	 */
	private boolean mInitDone;
	/**
	 * Wraps mAdapter and inserts ad rows, so RecyclerView positions differ from theme positions
	 * and must be mapped with getAdjustedPosition.
	 */
	private MoPubRecyclerAdapter mMopubAdapter;
	private HoroscopeDataAdapter mAdapter;
	private ImageView mBigSign;
	/**
	 * Read only inside initView, so setStartTransaction has to be called before initialization to
	 * have any effect.
	 */
	private boolean mTransaction;
	private boolean mIsSelected;
	private RecyclerView mRecyclerView;
	private StaggeredGridLayoutManager mLayoutManager;
	/**
	 * With one span the staggered grid lays out as a single vertical column.
	 */
	private int mSpanCount = 1;

	/**
	 * The item may be null here; initialization then waits until setImageItem supplies one.
	 */
	public HoroscopeSlideViewModel(BaseActivity _context, ImageItem _item) {
		super(_context);
		mItem = _item;
	}

	/**
	 * After initialization only the field changes; the adapter built in initView still holds the
	 * item it was constructed with.
	 */
	public void setImageItem(ImageItem imageItem) {
		mItem = imageItem;
		if (!mInitDone)
		{
			initView(mView);
		}
	}

	@Override
	protected void initView(View _view) {
		Log.e("DEBUG", "startInitProcess HoroscopeSlideViewModel");
		if (mItem != null)
		{
			mInitDone = true;
			mBigSign = (ImageView) _view.findViewById(R.id.bigsign);

			mRecyclerView = (RecyclerView) _view.findViewById(R.id.recycler_view);
			mRecyclerView.setHasFixedSize(true);

			mLayoutManager = new StaggeredGridLayoutManager(mSpanCount, StaggeredGridLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(mLayoutManager);
			mRecyclerView.addItemDecoration(
					new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.bg_list_divider)));

			mAdapter = new HoroscopeDataAdapter(mActivity, this, mItem);
			mMopubAdapter = new MoPubRecyclerAdapter(mActivity, mAdapter);

			ViewBinder binder = new ViewBinder.Builder(R.layout.fragment_slide_element_ad).titleId(R.id.title)
					.textId(R.id.text).mainImageId(R.id.image).callToActionId(R.id.calltocation).build();

			mMopubAdapter.registerViewBinder(binder);

			mRecyclerView.setAdapter(mMopubAdapter);

			mMopubAdapter.setContentChangeStrategy(MoPubRecyclerAdapter.ContentChangeStrategy.KEEP_ADS_FIXED);
			mMopubAdapter.loadAds(getString(R.string.mopub_nativ_main));

			// The listener reads mAdapter, which is assigned above, so it is only added once the
			// adapter exists.
			mRecyclerView.addOnScrollListener(mRecyclerViewListener);
			mRecyclerView.setVisibility(View.VISIBLE);

			mBigSign.setImageResource(((ZodiacResult.Zodiac) mItem.getCustomObject()).getZodiacBigIcon());

			// While the activity is finishing, the sign gets a different transition name, so it no
			// longer carries the shared name "TRANSITION_IMAGE". In that case the postponed
			// transition is not started.
			if (mTransaction)
			{
				if (!mActivity.isFinishing())
				{
					ViewCompat.setTransitionName(mBigSign, "TRANSITION_IMAGE");
					ActivityCompat.startPostponedEnterTransition(mActivity);
				}
				else
				{
					ViewCompat.setTransitionName(mBigSign, "deleted");
				}
			}
		}

	}

	private boolean isItemLoled(ImageItem _item) {
		return false;
	}

	@Override
	public byte[] getLoadedGif() {
		return null;
	}

	@Override
	public void onAttach() {
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mRecyclerView != null)
		{
			mRecyclerView.removeOnScrollListener(mRecyclerViewListener);
		}

		try
		{
			mMopubAdapter.destroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void initContent(View _view) {
	}

	@Override
	protected void beforeInvalidate() {
	}

	@Override
	protected void onInvalidate() {
	}

	@Override
	protected void afterInvalidate() {
	}

	@Override
	public void onBack() {
		super.onBack();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the viewer start as its own task. Any failure, such as no app
	 * handling the URI, is printed and ignored.
	 */
	private void openWebSite(String url) {
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (getActivity() != null)
			{
				getActivity().startActivity(intent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private int position;
	private NativeResponse mMopubNativAd;
	private static boolean mPopupOnEndOfListShown;

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onViewCreated(View _view) {
		super.onViewCreated(_view);

	}

	@Override
	public void onClick(View _view) {
		try
		{
			if (mItem.getType().intValue() == ImageItem.TYPE_IMAGE)
			{
				if (mItem.getUrl() != null)
				{
					openWebSite(mItem.getUrl());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * While the list is dragged or settling, tagged image loads are paused; they resume once it
	 * comes to rest at SCROLL_STATE_IDLE.
	 */
	private RecyclerView.OnScrollListener mRecyclerViewListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			Picasso picasso = mAdapter.getPicasso();
			if (newState == RecyclerView.SCROLL_STATE_IDLE)
			{
				picasso.resumeTag(STATIC_SLIDE_LOAD_TAG);

			}
			else
			{
				picasso.pauseTag(STATIC_SLIDE_LOAD_TAG);

			}
		}
	};

	@Override
	public void setStartTransaction(boolean _startTransaction) {
		mTransaction = _startTransaction;
	}

	@Override
	public void startVideoPlayback(int position) {
	}

	@Override
	public int stopVideoPlayback() {
		return 0;
	}

	private void removeNativAd(NativeResponse mopubNativAd, View view) {
		if (!(mopubNativAd == null || view == null))
		{
			try
			{
				mopubNativAd.clear(view);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void trackNativAdImpression(NativeResponse mopubNativAd, View view) {
		if (!(mopubNativAd == null || view == null))
		{
			try
			{
				mopubNativAd.prepare(view);
				mopubNativAd.recordImpression(view);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onPageSelected(boolean isSelected) {
		if (mAdapter != null)
		{
			mAdapter.setSelected(isSelected);
		}

		if (mIsSelected != isSelected && mItem != null)
		{
			mIsSelected = isSelected;
		}
	}

	/**
	 * Sends a Google Analytics event with category SHARE, the given action and the item title as
	 * label. It is silently skipped when the item, application or tracker is missing.
	 */
	private void trackShareDialog(String _action) {
		if (mItem != null)
		{
			if (mApplication != null && mApplication.getTracker() != null)
			{
				mApplication.getTracker().send(
						new HitBuilders.EventBuilder().setCategory("SHARE").setAction(_action)
								.setLabel(mItem.getTitle()).build());

			}
		}

	}

	@Override
	public ImageView makeItemLoled() {
		return null;
	}

	@Override
	public void onItemClicked(ImageItem _item, final int position, ImageView _view, View cardView,
			HoroscopeDataAdapter.ViewHolder viewHolder, View _clickedView) {
		if (_item == null)
		{
			if (position > 0)
			{
				// Example: category 3 whose first theme sits at list index 2 gives 2. If one ad
				// row lies above it, the ad adapter maps 2 to 3, and the list scrolls to row 3.
				int category = position;
				int positionIndex = getFirstPositionOfTheme(category);

				if (mMopubAdapter != null)
				{
					positionIndex = mMopubAdapter.getAdjustedPosition(positionIndex);

				}
				if (mRecyclerView != null)
				{
					mRecyclerView.smoothScrollToPosition(positionIndex);
				}
			}

		}
		else
		{
			if (mItem != null)
			{
				ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) mItem.getCustomObject();
				if (zodiac != null)
				{
					String themeTitle = null;
					String themeQuality = null;
					View shareView;
					// Theme ids pick the layout: lucky numbers and male compatibility have
					// dedicated previews, and every other theme uses the text preview.
					if (position == -1)
					{
						shareView = createShareGeneral(getActivity(), mItem, R.layout.share_general);
					}
					else
					{
						ZodiacResult.Theme theme = zodiac.getThemes().get(position);
						themeTitle = theme.getTitle();
						themeQuality = theme.getQuality();
						if (theme.getTheme_id() == ZodiacResult.Theme.THEME_ID_LUCKY_NUMBERS)
						{
							shareView = createShareLuckyNumber(getActivity(), mItem, theme);

						}
						else if (theme.getTheme_id() == ZodiacResult.Theme.THEME_ID_MALE_COMPAT)
						{
							shareView = createShareCompat(getActivity(), mItem, theme);

						}
						else
						{
							shareView = createShareOther(getActivity(), mItem, theme);

						}
					}

					// Copied into finals so the anonymous button listener can capture them. Title
					// and quality stay null for the general preview.
					final String themeTitleFinal = themeTitle;
					final String themeQualityFinal = themeQuality;
					final View finalShareView = shareView;
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MegaDialog);
					builder.setTitle(getString(R.string.dialog_horoscope_share_title));
					builder.setView(shareView);
					builder.setPositiveButton(getString(R.string.action_share),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Rasterizes the same view the dialog is showing, so it has
									// been measured and laid out by then. The cast requires the
									// host activity to be a HoroscopeActivity. The Answers event
									// records position as content id, which is -1 for the general
									// share.
									Bitmap viewBitmap = getViewBitmap(finalShareView);
									((HoroscopeActivity) mActivity).share(0, viewBitmap);

									trackShareDialog("DIALOG_SHARE");

									Answers
											.getInstance()
											.logShare(
													new ShareEvent()
															.putMethod("Dialog")
															.putContentName(
																	mItem.getTitle() + " theme " + position)
															.putContentType(String.valueOf(mItem.getType()))
															.putCustomAttribute("Horoscope", themeTitleFinal)
															.putCustomAttribute("Horoscope Quality",
																	themeQualityFinal)
															.putContentId(String.valueOf(position)));

								}
							});
					// The negative button only dismisses the dialog. It does not cancel it, so
					// DIALOG_CANCEL below is tracked only for back presses or outside touches.
					builder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							trackShareDialog("DIALOG_CANCEL");
						}
					});
					// Asks the freshly inflated preview to lay out and redraw before the dialog
					// displays it.
					shareView.requestLayout();
					shareView.invalidate();

					// The show event is sent before the dialog appears, so it is tracked even if
					// showing fails afterwards.
					trackShareDialog("DIALOG_SHOW");
					builder.show();
				}
			}

		}
	}

	/**
	 * Linear scan over the theme list that returns the first index whose category matches. With no
	 * match it returns 0, so the list scrolls to its top.
	 */
	private int getFirstPositionOfTheme(int category) {
		ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) mItem.getCustomObject();
		List<ZodiacResult.Theme> themes = zodiac.getThemes();
		for (int i = 0; i < themes.size(); i++)
		{
			if (themes.get(i).getCategoryAsInteger() == category)
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Fills the header and footer first, then three compatibility rows. The rows are filled only
	 * when both the sign and percent arrays have at least three entries; otherwise they keep their
	 * layout defaults. Example: percent 85 sets progress 0.85f and text "85%", while 7 gives
	 * "07%".
	 */
	public static View createShareCompat(Context _context, ImageItem _item, ZodiacResult.Theme itemTheme) {
		ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) _item.getCustomObject();
		View itemLayoutView = LayoutInflater.from(_context).inflate(R.layout.share_compatible, null);

		fillBaseShareLayout(_context, _item, zodiac, itemLayoutView);

		int[] signs = itemTheme.getCorrelationMale();
		int[] percent = itemTheme.getCorrelationMalePercent();

		// Entries beyond the third are ignored, because the layout has exactly three rows.
		if (signs != null && signs.length >= 3 && percent != null && percent.length >= 3)
		{
			View compatibleRow = itemLayoutView.findViewById(R.id.copatible1);

			ImageView sign1 = (ImageView) compatibleRow.findViewById(R.id.sign);
			TextView name1 = (TextView) compatibleRow.findViewById(R.id.name);
			TextView progressValue1 = (TextView) compatibleRow.findViewById(R.id.progressbar_value);
			HoloCircularProgressBar progressBar1 = (HoloCircularProgressBar) compatibleRow.findViewById(R.id.progressbar);

			compatibleRow = itemLayoutView.findViewById(R.id.copatible2);
			ImageView sign2 = (ImageView) compatibleRow.findViewById(R.id.sign);
			TextView name2 = (TextView) compatibleRow.findViewById(R.id.name);
			TextView progressValue2 = (TextView) compatibleRow.findViewById(R.id.progressbar_value);
			HoloCircularProgressBar progressBar2 = (HoloCircularProgressBar) compatibleRow.findViewById(R.id.progressbar);

			compatibleRow = itemLayoutView.findViewById(R.id.copatible3);
			ImageView sign3 = (ImageView) compatibleRow.findViewById(R.id.sign);
			TextView name3 = (TextView) compatibleRow.findViewById(R.id.name);
			TextView progressValue3 = (TextView) compatibleRow.findViewById(R.id.progressbar_value);
			HoloCircularProgressBar progressBar3 = (HoloCircularProgressBar) compatibleRow.findViewById(R.id.progressbar);

			name1.setText(HoroscopeSettings.getNameToSign(_context, signs[0]));
			progressBar1.setProgress((float) percent[0] / 100.0f);
			progressValue1.setText(String.format("%02d", percent[0]) + "%");
			sign1.setImageResource(HoroscopeSettings.getZodiacSignResouce(signs[0]));

			name2.setText(HoroscopeSettings.getNameToSign(_context, signs[1]));
			progressBar2.setProgress((float) percent[1] / 100.0f);
			progressValue2.setText(String.format("%02d", percent[1]) + "%");
			sign2.setImageResource(HoroscopeSettings.getZodiacSignResouce(signs[1]));

			name3.setText(HoroscopeSettings.getNameToSign(_context, signs[2]));
			progressBar3.setProgress((float) percent[2] / 100.0f);
			progressValue3.setText(String.format("%02d", percent[2]) + "%");
			sign3.setImageResource(HoroscopeSettings.getZodiacSignResouce(signs[2]));
		}
		return itemLayoutView;
	}

	/**
	 * Shows six lucky numbers zero-padded to two digits, so 7 becomes "07" and 123 stays "123".
	 * The numbers are filled only when the array has at least six entries.
	 */
	public static View createShareLuckyNumber(Context _context, ImageItem _item, ZodiacResult.Theme itemTheme) {
		ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) _item.getCustomObject();
		View itemLayoutView = LayoutInflater.from(_context).inflate(R.layout.share_luckynumbers, null);

		TextView luckyNumberText1 = (TextView) itemLayoutView.findViewById(R.id.luckynumber1);
		TextView luckyNumberText2 = (TextView) itemLayoutView.findViewById(R.id.luckynumber2);
		TextView luckyNumberText3 = (TextView) itemLayoutView.findViewById(R.id.luckynumber3);
		TextView luckyNumberText4 = (TextView) itemLayoutView.findViewById(R.id.luckynumber4);
		TextView luckyNumberText5 = (TextView) itemLayoutView.findViewById(R.id.luckynumber5);
		TextView luckyNumberText6 = (TextView) itemLayoutView.findViewById(R.id.luckynumber6);

		int[] luckyNumbers = itemTheme.getLuckynumbersAsArray();
		if (luckyNumbers != null && luckyNumbers.length >= 6)
		{
			luckyNumberText1.setText(String.format("%02d", luckyNumbers[0]));
			luckyNumberText2.setText(String.format("%02d", luckyNumbers[1]));
			luckyNumberText3.setText(String.format("%02d", luckyNumbers[2]));
			luckyNumberText4.setText(String.format("%02d", luckyNumbers[3]));
			luckyNumberText5.setText(String.format("%02d", luckyNumbers[4]));
			luckyNumberText6.setText(String.format("%02d", luckyNumbers[5]));

		}

		fillBaseShareLayout(_context, _item, zodiac, itemLayoutView);

		return itemLayoutView;
	}

	/**
	 * The title is always set. The body is rendered from HTML as spannable text and is left at its
	 * layout default when the theme text is null.
	 */
	public static View createShareOther(Context _context, ImageItem _item, ZodiacResult.Theme itemTheme) {
		ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) _item.getCustomObject();
		View itemLayoutView = LayoutInflater.from(_context).inflate(R.layout.share_text, null);

		TextView title = (TextView) itemLayoutView.findViewById(R.id.title);
		TextView text = (TextView) itemLayoutView.findViewById(R.id.text);

		title.setText(itemTheme.getTitle());
		if (itemTheme.getText() != null)
		{
			text.setText(Html.fromHtml(itemTheme.getText()), TextView.BufferType.SPANNABLE);

		}

		fillBaseShareLayout(_context, _item, zodiac, itemLayoutView);

		return itemLayoutView;
	}

	private static void fillBaseShareLayout(Context _context, ImageItem _item, ZodiacResult.Zodiac zodiac,
			View itemLayoutView) {
		ImageView bigsign = (ImageView) itemLayoutView.findViewById(R.id.bigsign);
		ImageView signsymbol = (ImageView) itemLayoutView.findViewById(R.id.signsymbol);
		TextView axis = (TextView) itemLayoutView.findViewById(R.id.axis);
		TextView date = (TextView) itemLayoutView.findViewById(R.id.date);
		TextView sign = (TextView) itemLayoutView.findViewById(R.id.sign);

		if (date != null)
		{
			date.setText(zodiac.getDateText(_context));
		}
		if (signsymbol != null)
		{
			signsymbol.setImageResource(zodiac.getZodiacSignAlternativ());
		}
		if (axis != null)
		{
			axis.setText(_context.getString(R.string.copyright) + " " + _context.getString(R.string.app_name)
					+ " App - " + _context.getString(R.string.share_message_horoscope));
		}
		if (bigsign != null)
		{
			bigsign.setImageResource(zodiac.getZodiacBigIcon());
		}
		if (sign != null)
		{
			sign.setText(_item.getTitle());
		}
	}

	/**
	 * The layout is inflated without a parent, so it has no size until something lays it out. It
	 * must contain progress_layout with rows progress1 to progress4; a missing row throws
	 * NullPointerException. The rows are filled in the order general, health, relationship and
	 * career.
	 */
	public static View createShareGeneral(Context _context, ImageItem _item, int _layout) {
		ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) _item.getCustomObject();
		View itemLayoutView = LayoutInflater.from(_context).inflate(_layout, null, false);

		LinearLayout progressLayout = (LinearLayout) itemLayoutView.findViewById(R.id.progress_layout);

		View progressRow = progressLayout.findViewById(R.id.progress1);
		HoloCircularProgressBar progressBar1 = (HoloCircularProgressBar) progressRow.findViewById(R.id.progressbar);
		TextView progressBarValue1 = (TextView) progressRow.findViewById(R.id.progressbar_value);
		TextView progressBarName1 = (TextView) progressRow.findViewById(R.id.name);

		progressRow = progressLayout.findViewById(R.id.progress2);
		HoloCircularProgressBar progressBar2 = (HoloCircularProgressBar) progressRow.findViewById(R.id.progressbar);
		TextView progressBarValue2 = (TextView) progressRow.findViewById(R.id.progressbar_value);
		TextView progressBarName2 = (TextView) progressRow.findViewById(R.id.name);

		progressRow = progressLayout.findViewById(R.id.progress3);
		HoloCircularProgressBar progressBar3 = (HoloCircularProgressBar) progressRow.findViewById(R.id.progressbar);
		TextView progressBarValue3 = (TextView) progressRow.findViewById(R.id.progressbar_value);
		TextView progressBarName3 = (TextView) progressRow.findViewById(R.id.name);

		progressRow = progressLayout.findViewById(R.id.progress4);
		HoloCircularProgressBar progressBar4 = (HoloCircularProgressBar) progressRow.findViewById(R.id.progressbar);
		TextView progressBarValue4 = (TextView) progressRow.findViewById(R.id.progressbar_value);
		TextView progressBarName4 = (TextView) progressRow.findViewById(R.id.name);

		progressBarName1.setText(_context.getString(R.string.category_general));
		progressBarName2.setText(_context.getString(R.string.category_health));
		progressBarName3.setText(_context.getString(R.string.category_relationship));
		progressBarName4.setText(_context.getString(R.string.category_career));

		// Each row gets its own quality value, row index 1 to 4, and its bar and label views.
		HoroscopeDataAdapter.startAnimationProgress(false, zodiac.getGeneralQuality(), 1, 0, progressBar1,
				progressBarValue1);
		HoroscopeDataAdapter.startAnimationProgress(false, zodiac.getHealthQuality(), 2, 0, progressBar2,
				progressBarValue2);
		HoroscopeDataAdapter.startAnimationProgress(false, zodiac.getRelationshipQuality(), 3, 0, progressBar3,
				progressBarValue3);
		HoroscopeDataAdapter.startAnimationProgress(false, zodiac.getCarrerQuality(), 4, 0, progressBar4,
				progressBarValue4);

		fillBaseShareLayout(_context, _item, zodiac, itemLayoutView);

		return itemLayoutView;
	}

	@Override
	public void onItemLongClicked(ImageItem item, int position, ImageView image) {
	}

	/**
	 * Takes a snapshot through the drawing cache, temporarily enabling caching at high quality
	 * with a transparent background. If no cached bitmap comes back, it draws the view onto a
	 * fresh ARGB_8888 bitmap over the view's background, or over white when there is none. A view
	 * of zero width or height makes createBitmap throw, and the method then returns null.
	 */
	public static Bitmap getViewBitmap(View view) {
		Bitmap bitmap = null;
		if (view != null)
		{
			view.clearFocus();
			view.setPressed(false);

			boolean willNotCache = view.willNotCacheDrawing();
			view.setWillNotCacheDrawing(false);

			view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			int color = view.getDrawingCacheBackgroundColor();
			view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

			// A cache built with a non-transparent background is discarded, so the next build uses
			// the transparent color.
			if (color != Color.TRANSPARENT)
			{
				view.destroyDrawingCache();
			}

			Bitmap cachedBitmap = null;
			try
			{
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				cachedBitmap = view.getDrawingCache(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (cachedBitmap == null)
			{
				try
				{
					bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);

					final Drawable bgDrawable = view.getBackground();
					if (bgDrawable != null)
					{
						bgDrawable.draw(canvas);
					}
					else
					{
						canvas.drawColor(Color.WHITE);
					}
					view.draw(canvas);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bitmap = null;
				}
			}
			else
			{
				// The result is built from the cache before destroyDrawingCache runs. The cache
				// flag and background color are put back afterwards.
				bitmap = Bitmap.createBitmap(cachedBitmap);
				view.destroyDrawingCache();
				view.setWillNotCacheDrawing(willNotCache);
				view.setDrawingCacheBackgroundColor(color);
			}
		}
		return bitmap;
	}

}
