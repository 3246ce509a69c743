/*
 * Fills a RecyclerView with the themes of one zodiac sign taken from the ImageItem passed to the
 * constructor. Position 0 is always a header card; every other position gets a lucky-numbers card,
 * a compatible-signs card or a generic text card, chosen by the theme id. getItemViewType,
 * onCreateViewHolder and onBindViewHolder share four type constants, so each holder cast in a bind
 * method matches the layout it was inflated from. The header wraps a generic holder for theme 0
 * and animates four quality rings through startAnimationProgress. Every holder sends its clicks to
 * the one OnClickListener given at construction.
 */
package com.ixrito.app.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.activities.HoroscopeActivity;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.net.result.ZodiacResult;
import com.ixrito.app.util.anim.CardAnimationAdapter;
import com.ixrito.app.view.HoloCircularProgressBar;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HoroscopeDataAdapter extends CardAnimationAdapter<RecyclerView.ViewHolder> {
    /**
     * Kept apart from the theme list; item count and binding never read it, and getAllItems hands
     * out this same list object.
     */
    private List<ImageItem> mImageItems = new ArrayList<>();
    /**
     * Taken from the constructor item's custom object; mThemes below is its theme list and drives
     * item count and binding.
     */
    private ZodiacResult.Zodiac mZodiac;
    private List<ZodiacResult.Theme> mThemes;

    public List<ImageItem> getAllItems() {
        return mImageItems;
    }

    /**
     * Replaces the item list.
     */
    public void setItems(List<ImageItem> items) {
        // This swaps in the given list as-is and clears nothing. It also does not notify the
        // adapter.
        mImageItems = items;
    }


    private final NumberFormat mNumberFormatter;

    private final OnClickListener mListener;
    /**
     * Shared with callers through getPicasso; request logging is turned off in the constructor.
     */
    private Picasso mPicasso;
    private Context mContext = null;
    private final Application mApplication;
    private final LayoutInflater mInflater;
    private final ImageItem mZodiacImageItem;
    /**
     * Read by bindHeader as the animate flag for the header rings; changing it redraws nothing
     * until the header is bound again.
     */
    private boolean mSelected;


    public Picasso getPicasso() {
        return mPicasso;
    }

    /**
     * The context is cast to Activity here, and later to HoroscopeActivity in bindHeader, so it
     * must be one. When _item is null, mThemes stays null, and getItemCount and every bind read
     * it, so the adapter needs a non-null item before it is attached.
     */
    public HoroscopeDataAdapter(Context _context, OnClickListener _listener, ImageItem _item) {
        this.mContext = _context;
        mInflater = LayoutInflater.from(_context);
        mZodiacImageItem = _item;
        if (_item != null) {
            mZodiac = (ZodiacResult.Zodiac) _item.getCustomObject();
            mThemes = mZodiac.getThemes();
        }
        mApplication = (Application) ((Activity) mContext).getApplication();
        mPicasso = Picasso.with(_context);
        mPicasso.setLoggingEnabled(false);

        this.mListener = _listener;

        mNumberFormatter = NumberFormat.getInstance(Locale.getDefault());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == HEADER) {
            // Each layout is inflated with a null parent, so the root's layout_ attributes are not
            // resolved against the RecyclerView.
            return new ViewHolderHeader(mInflater.inflate(R.layout.fragment_slide_top, null));
        } else if (viewType == NUMBERS) {
            return new ViewHolderLuckyNumber(mInflater.inflate(R.layout.fragment_slide_element_luckynumbers, null));
        } else if (viewType == SIGNS) {
            return new ViewHolderSigns(mInflater.inflate(R.layout.fragment_slide_element_signs, null));
        } else {
            return new ViewHolder(mInflater.inflate(R.layout.fragment_slide_element, null));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever theme sits there, so theme 0 is never tested for the
        // lucky-numbers or compatibility ids. For example, a lucky-numbers theme at position 3
        // yields NUMBERS, and any unmatched id yields OTHER.
        if (position == HEADER) {
            return HEADER;
        } else if (mThemes.get(position).getTheme_id() == ZodiacResult.Theme.THEME_ID_LUCKY_NUMBERS) {
            return NUMBERS;
        } else if (mThemes.get(position).getTheme_id() == ZodiacResult.Theme.THEME_ID_MALE_COMPAT) {
            return SIGNS;
        } else {
            return OTHER;
        }
    }

    /**
     * HEADER doubles as the header's position in getItemViewType, so its value must stay 0.
     */
    private static final int HEADER = 0;
    private static final int OTHER = 1;
    private static final int NUMBERS = 2;
    private static final int SIGNS = 3;

    /*
    * Replace the contents of a view (invoked by the layout manager)
    */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (getItemViewType(position) == HEADER) {
            // The type is computed again here from the same position that onCreateViewHolder saw,
            // which keeps each cast in line with the holder class created for it.
            bindHeader((ViewHolderHeader) viewHolder, position);
        } else if (getItemViewType(position) == NUMBERS) {
            bindLuckyNumbers((ViewHolderLuckyNumber) viewHolder, position);
        } else if (getItemViewType(position) == SIGNS) {
            bindSigns((ViewHolderSigns) viewHolder, position);
        } else {
            bindOther((ViewHolder) viewHolder, position);
        }
    }



    private void bindOther(final ViewHolder viewHolder, int position) {

        // Every generic card points at the same zodiac item; only the theme and position differ
        // from card to card.
        viewHolder.item = mZodiacImageItem;
        ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) mZodiacImageItem.getCustomObject();
        viewHolder.itemTheme = mThemes.get(position);
        viewHolder.position = position;
        // Listeners are rebuilt on every bind. They read item and position only when a click
        // happens, so a recycled holder reports its current binding.
        viewHolder.initListeners();

        viewHolder.title.setText(viewHolder.itemTheme.getTitle());
        // Text is parsed as HTML. When it is null the text is emptied, so a recycled holder shows
        // no other theme's text.
        if (viewHolder.itemTheme.getText() != null) {
            viewHolder.text.setText(Html.fromHtml(viewHolder.itemTheme.getText()), TextView.BufferType.SPANNABLE);
        } else {
            viewHolder.text.setText(null);
        }

        int quality = 0;
        if (viewHolder.itemTheme.getQuality() != null) {
            // The quality arrives as a string; a value that is not numeric makes Integer.valueOf
            // throw NumberFormatException here.
            quality = Integer.valueOf(viewHolder.itemTheme.getQuality());
        }
        // Padded to two digits: quality 7 shows "07%", 45 shows "45%", 100 shows "100%".
        viewHolder.percent.setText(String.format("%02d", quality) + "%");

        String category = viewHolder.itemTheme.getCategory();
        if (category != null) {
            // Only a positive id gets a label. A zero or negative id, or a null category, hides
            // the view with GONE so that it takes up no space.
            int categoryId = viewHolder.itemTheme.getCategoryAsInteger();
            if (categoryId > 0) {
                String categoryAsString = viewHolder.itemTheme.getCategoryAsString(mContext, categoryId);
                if (categoryId == 1 && HoroscopeSettings.isZodiacDaySet()) {
                    // append the decade only for the user's own sign
                    if (zodiac.getZodiac_id().intValue() == HoroscopeSettings.zodiacSign.get().intValue()) {
                        // For example, with decade 2 saved for the user's sign, the label becomes
                        // the category text plus " [2. " plus the decade string plus "]".
                        categoryAsString += " [" + String.valueOf(HoroscopeSettings.zodiacDecade.get()) + ". " + mContext.getString(R.string.decade) + "]";
                    }
                }
                viewHolder.category.setText(categoryAsString);
                viewHolder.category.setVisibility(View.VISIBLE);
            } else {
                viewHolder.category.setVisibility(View.GONE);
            }
        } else {
            viewHolder.category.setVisibility(View.GONE);
        }
    }

    /**
     * Generic text card. It is also built by ViewHolderHeader around the header's general card, so
     * both paths share bindOther.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The public fields are written by the bind methods and read by the click listeners when a
         * click happens.
         */
        public ImageItem item;
        public ZodiacResult.Theme itemTheme;
        public int position;
        private View view;
        private final TextView title;
        private final TextView category;
        private final TextView text;
        private final TextView percent;

        private View shareView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            view = itemLayoutView;
            title = ((TextView) itemLayoutView.findViewById(R.id.title));
            category = ((TextView) itemLayoutView.findViewById(R.id.category));
            text = ((TextView) itemLayoutView.findViewById(R.id.text));
            percent = ((TextView) itemLayoutView.findViewById(R.id.percent));
            // Looked up but given no listener here; initListeners clears every child listener,
            // which includes this view if it sits under the root.
            shareView = itemLayoutView.findViewById(R.id.share);
            initListeners();
        }

        public void initListeners() {
            if (view != null) {
                final View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClicked(item, position, null, view, ViewHolder.this, v);
                        }
                    }
                };

                // The root is reset first so that repeated calls from bindOther leave one click
                // listener and one long-click listener, not several stacked ones.
                view.setOnTouchListener(null);
                view.setOnClickListener(null);

                // clear listeners on all children so clicks reach the root view
                try {
                    // Only descendants are cleared, so a tap on any child falls through to the
                    // root's single click listener.
                    if (view instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            setOnTouchListener(viewGroup.getChildAt(i), null);
                            setOnClickListener(viewGroup.getChildAt(i), null);
                        }
                    }
                } catch (Exception e) {
                    // A failure while clearing children is printed and skipped; the root listeners
                    // below are still set.
                    e.printStackTrace();
                }

                view.setOnClickListener(listener);
                view.setClickable(true);
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mListener != null) {
                            mListener.onItemLongClicked(item, position, null);
                            // Both branches return true, so a long press is always consumed and
                            // never also triggers the click.
                            return true;
                        }
                        return true;
                    }
                });


            }


        }

        /**
         * Recurses through the whole subtree. setClickable(false) must follow setOnClickListener,
         * because setting a click listener, even a null one, marks the view clickable.
         */
        private void setOnClickListener(@NonNull View view, @Nullable View.OnClickListener onClickListener) {
            view.setOnClickListener(onClickListener);
            view.setClickable(false);
            view.invalidate();
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setOnClickListener(viewGroup.getChildAt(i), onClickListener);
                }
            }
        }

        /**
         * Recurses through the subtree in the same way, so no nested touch listener can intercept
         * events meant for the root.
         */
        private void setOnTouchListener(@NonNull View view, @Nullable View.OnTouchListener onTouchListener) {
            view.setOnTouchListener(onTouchListener);
            view.invalidate();
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setOnTouchListener(viewGroup.getChildAt(i), onTouchListener);
                }
            }
        }

    }

    /**
     * Compatibility card with three sign slots that each hold a symbol, a name, a ring and a value
     * label.
     */
    public class ViewHolderSigns extends RecyclerView.ViewHolder {
        public ImageItem item;
        public ZodiacResult.Theme itemTheme;
        public int position;
        private final View view;
        private final View circlelayout1;
        private final ImageView sign1;
        private final TextView name1;
        private final TextView progressValue1;
        private final HoloCircularProgressBar progressBar1;
        private final View circlelayout2;
        private final ImageView sign2;
        private final TextView name2;
        private final TextView progressValue2;
        private final HoloCircularProgressBar progressBar2;
        private final View circlelayout3;
        private final ImageView sign3;
        private final TextView name3;
        private final TextView progressValue3;
        private final HoloCircularProgressBar progressBar3;

        public ViewHolderSigns(View itemLayoutView) {
            super(itemLayoutView);
            view = itemLayoutView;
            LinearLayout signsLayout = (LinearLayout) itemLayoutView.findViewById(R.id.signslayout);
            // The three slot layouts reuse the same child ids, so each lookup is scoped to its own
            // slot; searching from the root would always find the first slot's views.
            View signLayout = signsLayout.findViewById(R.id.copatible1);
            circlelayout1 = signLayout.findViewById(R.id.circlelayout);
            sign1 = (ImageView) signLayout.findViewById(R.id.sign);
            name1 = (TextView) signLayout.findViewById(R.id.name);
            progressValue1 = (TextView) signLayout.findViewById(R.id.progressbar_value);
            progressBar1 = (HoloCircularProgressBar) signLayout.findViewById(R.id.progressbar);

            signLayout = signsLayout.findViewById(R.id.copatible2);
            circlelayout2 = signLayout.findViewById(R.id.circlelayout);
            sign2 = (ImageView) signLayout.findViewById(R.id.sign);
            name2 = (TextView) signLayout.findViewById(R.id.name);
            progressValue2 = (TextView) signLayout.findViewById(R.id.progressbar_value);
            progressBar2 = (HoloCircularProgressBar) signLayout.findViewById(R.id.progressbar);

            signLayout = signsLayout.findViewById(R.id.copatible3);
            circlelayout3 = signLayout.findViewById(R.id.circlelayout);
            sign3 = (ImageView) signLayout.findViewById(R.id.sign);
            name3 = (TextView) signLayout.findViewById(R.id.name);
            progressValue3 = (TextView) signLayout.findViewById(R.id.progressbar_value);
            progressBar3 = (HoloCircularProgressBar) signLayout.findViewById(R.id.progressbar);

            initListeners();
        }

        private void initListeners() {
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // This card passes null for the holder, unlike the generic card, which
                        // passes itself.
                        mListener.onItemClicked(item, position, null, view, null, v);
                    }
                }
            };

            view.setOnClickListener(listener);
        }
    }


    /**
     * Card that shows six lucky numbers, each in its own TextView.
     */
    public class ViewHolderLuckyNumber extends RecyclerView.ViewHolder {
        public ImageItem item;
        public ZodiacResult.Theme itemTheme;
        public int position;
        private final View view;
        private final TextView title;
        private final TextView tv1;
        private final TextView tv2;
        private final TextView tv3;
        private final TextView tv4;
        private final TextView tv5;
        private final TextView tv6;

        public ViewHolderLuckyNumber(View itemLayoutView) {
            super(itemLayoutView);
            view = itemLayoutView;
            title = ((TextView) itemLayoutView.findViewById(R.id.category));
            tv1 = ((TextView) itemLayoutView.findViewById(R.id.luckynumber1));
            tv2 = ((TextView) itemLayoutView.findViewById(R.id.luckynumber2));
            tv3 = ((TextView) itemLayoutView.findViewById(R.id.luckynumber3));
            tv4 = ((TextView) itemLayoutView.findViewById(R.id.luckynumber4));
            tv5 = ((TextView) itemLayoutView.findViewById(R.id.luckynumber5));
            tv6 = ((TextView) itemLayoutView.findViewById(R.id.luckynumber6));

            initListeners();
        }

        private void initListeners() {
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClicked(item, position, null, view, null, v);
                    }
                }
            };

            view.setOnClickListener(listener);
        }
    }



    /**
     * Header card: sign symbol, axis and date text, the general theme card and four quality rings.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        private final ImageView signsymbol;
        private final TextView axis;
        private final TextView date;
        private final HoloCircularProgressBar progressBar1;
        private final TextView progressBarValue1;
        private final TextView progressBarName1;
        private final HoloCircularProgressBar progressBar2;
        private final TextView progressBarValue2;
        private final TextView progressBarName2;
        private final HoloCircularProgressBar progressBar3;
        private final TextView progressBarValue3;
        private final TextView progressBarName3;
        private final HoloCircularProgressBar progressBar4;
        private final TextView progressBarValue4;
        private final TextView progressBarName4;
        private final ViewHolder other;
        private final LinearLayout progress_layout;
        private final View view;
        private final View fab;

        public ViewHolderHeader(View itemLayoutView) {
            super(itemLayoutView);
            view = itemLayoutView;

            signsymbol = ((ImageView) itemLayoutView.findViewById(R.id.signsymbol));
            axis = ((TextView) itemLayoutView.findViewById(R.id.axis));
            date = ((TextView) itemLayoutView.findViewById(R.id.date));

            fab = itemLayoutView.findViewById(R.id.fab);


            // Wraps the embedded general card in a generic ViewHolder, so bindHeader can fill it
            // through bindOther like any text card; that holder also clears the card's child
            // listeners and sets its own.
            other = new ViewHolder(itemLayoutView.findViewById(R.id.card_view_general));
            progress_layout = (LinearLayout) itemLayoutView.findViewById(R.id.progress_layout);

            View progressItemLayout = progress_layout.findViewById(R.id.progress1);
            progressBar1 = (HoloCircularProgressBar) progressItemLayout.findViewById(R.id.progressbar);
            progressBarValue1 = (TextView) progressItemLayout.findViewById(R.id.progressbar_value);
            progressBarName1 = (TextView) progressItemLayout.findViewById(R.id.name);

            progressItemLayout = progress_layout.findViewById(R.id.progress2);
            progressBar2 = (HoloCircularProgressBar) progressItemLayout.findViewById(R.id.progressbar);
            progressBarValue2 = (TextView) progressItemLayout.findViewById(R.id.progressbar_value);
            progressBarName2 = (TextView) progressItemLayout.findViewById(R.id.name);

            progressItemLayout = progress_layout.findViewById(R.id.progress3);
            progressBar3 = (HoloCircularProgressBar) progressItemLayout.findViewById(R.id.progressbar);
            progressBarValue3 = (TextView) progressItemLayout.findViewById(R.id.progressbar_value);
            progressBarName3 = (TextView) progressItemLayout.findViewById(R.id.name);

            progressItemLayout = progress_layout.findViewById(R.id.progress4);
            progressBar4 = (HoloCircularProgressBar) progressItemLayout.findViewById(R.id.progressbar);
            progressBarValue4 = (TextView) progressItemLayout.findViewById(R.id.progressbar_value);
            progressBarName4 = (TextView) progressItemLayout.findViewById(R.id.name);


            // The ring labels never change, so they are set once here and not on each bind.
            progressBarName1.setText(mContext.getString(R.string.category_general));
            progressBarName2.setText(mContext.getString(R.string.category_health));
            progressBarName3.setText(mContext.getString(R.string.category_relationship));
            progressBarName4.setText(mContext.getString(R.string.category_career));

            initListeners();
        }

        private void initListeners() {
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The floating button reports the wrapped card's item with position -1.
                        mListener.onItemClicked(other.item, -1, null, view, other, v);
                    }
                }
            };

            progressBar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Each ring sends a fixed number in the position argument with a null
                        // item: general 1, health 4, relationship 2, career 3. The number does not
                        // follow the ring's order on screen.
                        mListener.onItemClicked(null, 1, null, view, other, v);
                    }
                }
            });

            progressBar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClicked(null, 4, null, view, other, v);
                    }
                }
            });

            progressBar3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClicked(null, 2, null, view, other, v);
                    }
                }
            });

            progressBar4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClicked(null, 3, null, view, other, v);
                    }
                }
            });

            fab.setOnClickListener(listener);
        }
    }

    /**
     * Only stores the flag; the adapter is not notified, so the change shows at the next header
     * bind.
     */
    public void setSelected(boolean _selected) {
        mSelected = _selected;
    }

    private void bindSigns(final ViewHolderSigns viewHolder, int position) {
        viewHolder.item = mZodiacImageItem;
        viewHolder.itemTheme = mThemes.get(position);
        viewHolder.position = position;
        int[] signs = viewHolder.itemTheme.getCorrelationMale();
        int[] percent = viewHolder.itemTheme.getCorrelationMalePercent();
        // Each array needs at least three entries. Otherwise nothing is set, and a recycled holder
        // keeps the signs it showed before.
        if (signs != null && signs.length >= 3 && percent != null && percent.length >= 3) {
            viewHolder.name1.setText(HoroscopeSettings.getNameToSign(mContext, signs[0]));
            // The percent scales to the ring's 0 to 1 range: 85 becomes 0.85 with the label "85%",
            // and 5 becomes 0.05 with "05%".
            viewHolder.progressBar1.setProgress(((float) percent[0]) / (float) 100);
            viewHolder.progressValue1.setText(String.format("%02d", percent[0]) + "%");
            viewHolder.sign1.setImageResource(HoroscopeSettings.getZodiacSignResouce(signs[0]));

            viewHolder.name2.setText(HoroscopeSettings.getNameToSign(mContext, signs[1]));
            viewHolder.progressBar2.setProgress(((float) percent[1]) / (float) 100);
            viewHolder.progressValue2.setText(String.format("%02d", percent[1]) + "%");
            viewHolder.sign2.setImageResource(HoroscopeSettings.getZodiacSignResouce(signs[1]));

            viewHolder.name3.setText(HoroscopeSettings.getNameToSign(mContext, signs[2]));
            viewHolder.progressBar3.setProgress(((float) percent[2]) / (float) 100);
            viewHolder.progressValue3.setText(String.format("%02d", percent[2]) + "%");
            viewHolder.sign3.setImageResource(HoroscopeSettings.getZodiacSignResouce(signs[2]));
        }
    }

    private void bindLuckyNumbers(final ViewHolderLuckyNumber viewHolder, int position) {
        viewHolder.item = mZodiacImageItem;
        viewHolder.itemTheme = mThemes.get(position);
        viewHolder.position = position;
        int[] luckyNumbers = viewHolder.itemTheme.getLuckynumbersAsArray();
        // Fewer than six numbers leaves the card unchanged. Each number is padded to two digits,
        // so 7 shows "07".
        if (luckyNumbers != null && luckyNumbers.length >= 6) {
            viewHolder.tv1.setText(String.format("%02d", luckyNumbers[0]));
            viewHolder.tv2.setText(String.format("%02d", luckyNumbers[1]));
            viewHolder.tv3.setText(String.format("%02d", luckyNumbers[2]));
            viewHolder.tv4.setText(String.format("%02d", luckyNumbers[3]));
            viewHolder.tv5.setText(String.format("%02d", luckyNumbers[4]));
            viewHolder.tv6.setText(String.format("%02d", luckyNumbers[5]));
        }
    }

    private void bindHeader(final ViewHolderHeader viewHolder, int position) {
        // Reads the sign from the constructor item rather than mZodiac; both come from the same
        // custom object.
        ZodiacResult.Zodiac zodiac = (ZodiacResult.Zodiac) mZodiacImageItem.getCustomObject();
        viewHolder.signsymbol.setImageResource(zodiac.getZodiacSignAlternativ());
        viewHolder.axis.setText(zodiac.getAxisText());
        viewHolder.date.setText(zodiac.getDateText(mContext));

        // The header occupies position 0 and shows theme 0 in its embedded general card, which is
        // why getItemCount counts every theme and adds no extra row for the header.
        bindOther(viewHolder.other, position);

        boolean animate = mSelected;
        // delay the progress animation until the activity transition is done
        int initialDelay = ((HoroscopeActivity)mContext).isTransitionFinished() ? 0 : 750;

        // The third argument staggers the rings: with a 750 ms delay, the general ring starts at
        // 950 ms and the career ring at 1550 ms.
        startAnimationProgress(animate, zodiac.getGeneralQuality(), 1, initialDelay, viewHolder.progressBar1, viewHolder.progressBarValue1);
        startAnimationProgress(animate, zodiac.getHealthQuality(), 2, initialDelay, viewHolder.progressBar2, viewHolder.progressBarValue2);
        startAnimationProgress(animate, zodiac.getRelationshipQuality(), 3, initialDelay, viewHolder.progressBar3, viewHolder.progressBarValue3);
        startAnimationProgress(animate, zodiac.getCarrerQuality(), 4, initialDelay, viewHolder.progressBar4, viewHolder.progressBarValue4);
    }

    public static void startAnimationProgress(boolean animate, int percent, int position, int startdelay, final HoloCircularProgressBar progressBar, final TextView progressBarValue) {
        if (!animate) {
            float qualityFloat = ((float) percent / (float) 100);
            // The percent sign is dropped at 100 or more, so 100 shows "100" while 45 shows "45%".
            progressBarValue.setText(new StringBuilder().append(String.format("%02d", percent)).append(percent >= 100 ? "" : "%").toString());
            progressBar.setThumbEnabled(true);
            progressBar.setProgress(qualityFloat);
        } else {
            // A ring that already shows the target, rounded to a whole percent, is left alone; for
            // example, progress 0.85 against 85 returns. Rebinding therefore does not restart a
            // finished animation.
            if (Math.round(progressBar.getProgress() * 100) == percent) {
                return;
            }
            progressBar.setThumbEnabled(true);
            // Always animates from zero, not from the current progress, to percent / 100 over 600
            // ms.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, (float) percent / 100);
            // The delay grows by 200 ms per position plus the shared start delay: position 3 with
            // 750 ms waits 1350 ms.
            valueAnimator.setStartDelay((position * 200) + startdelay);
            valueAnimator.setDuration(600L);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float qualityFloat = (float) animation.getAnimatedValue();
                    // The label is worked out again on each frame from the animated value; 0.456
                    // rounds to 46 and shows "46%".
                    int qualityInt = Math.round(100 * qualityFloat);
                    progressBarValue.setText(new StringBuilder().append(String.format("%02d", qualityInt)).append(qualityInt >= 100 ? "" : "%").toString());
                    progressBar.setProgress(qualityFloat);
                }
            });
            valueAnimator.start();
        }
    }


    private void trackNativAdImpression(RecyclerView.ViewHolder viewHolder) {
    }

    private void removeNativAd(RecyclerView.ViewHolder viewHolder) {
    }


    @Override
    public int getItemCount() {
        // Counts the themes only; the header takes position 0 and stands for theme 0.
        return mThemes.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id belongs to a slot and does not follow a theme that moves to
        // another position.
        return position;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        removeNativAd(viewHolder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        trackNativAdImpression(viewHolder);
    }

    public interface OnClickListener {
        /**
         * Every call in this adapter passes null for view. The holder is the generic card for text
         * cards and for the header's ring and button clicks, and null for the signs and
         * lucky-numbers cards.
         */
        public abstract void onItemClicked(ImageItem item, int position, ImageView view, View cardView, ViewHolder holder, View clickedView);

        /**
         * Sent only by the generic text card, including the header's embedded card, on a long
         * press; view is passed as null.
         */
        public abstract void onItemLongClicked(ImageItem item, int position, ImageView view);
    }
}
