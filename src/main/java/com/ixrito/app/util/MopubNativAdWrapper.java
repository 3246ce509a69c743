/*
 * Loads MoPub native ads in batches, turns them into list items, mixes server-configured ads into
 * content lists and routes ad taps to the matching provider. load starts a worker thread that
 * posts one MoPubNative request per wanted ad to the given Handler, pausing longer before each
 * further one. Every success or failure counts down mLoaded, and at zero the collected responses
 * reach the listener on that Handler. The static helpers convert or merge those responses, and
 * addAdsToThisList inserts ads into an ImageItem list at randomized positions. A static flag set
 * by the load callbacks records whether a finished batch came back empty, and addAdsToThisList
 * reads it.
 */
package com.ixrito.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appnext.appnextsdk.API.AppnextAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.net.AdItem;
import com.ixrito.app.net.AdSettingsResult;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.model.ImageItem;
import com.mopub.nativeads.AppnextNative;
import com.mopub.nativeads.FacebookNative;
import com.mopub.nativeads.GoogleNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;
import com.mopub.nativeads.RequestParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

public class MopubNativAdWrapper {

	private static final boolean ONLY_SHOW_ADS_IN_LIST_DEBUG_MODE = false;
	public static final int NATIV_ADS_SLOW_LIMIT = 11;
	public static final int MAX_NATIV_ADS = 15;
	/**
	 * Threshold for loadNativAdsForPopup: a new popup batch is loaded while the stored popup list
	 * holds this many or fewer entries, so a list of exactly 30 still triggers a load.
	 */
	public static final int MAX_ADS_FOR_POPUP = 30;

	/**
	 * Responses collected for the current batch. load replaces it with a fresh list on its worker
	 * thread and the network listener appends to it, so the wrapper listener receives this same
	 * list object.
	 */
	private ArrayList<NativeResponse> mLoadedMopubNativAds = new ArrayList<NativeResponse>();
	private final Context mContext;
	private final MoPubNativeWrapperListener mListener;
	private final Handler mHandler;
	/**
	 * Countdown of outstanding requests. It is set to the requested amount when a load starts and
	 * decremented once per success or failure. The listener fires when it reaches zero, so with an
	 * amount of 3 it fires after the third callback, whatever the mix of loads and fails.
	 */
	private int mLoaded = 0;

	/**
	 * The handler both runs each MoPub request and delivers the finished batch to the listener.
	 */
	public MopubNativAdWrapper(Context _context, MoPubNativeWrapperListener _listener, Handler _handler) {
		mContext = _context;
		mListener = _listener;
		mHandler = _handler;
	}

	/**
	 * Starts a popup batch of _amount ads with the popup ad unit id from resources, and stores the
	 * result through setNativAdsForPopup when the batch completes. Nothing happens for a null
	 * application or when more than MAX_ADS_FOR_POPUP ads are already stored. Because it creates a
	 * Handler on the calling thread, that thread needs a Looper.
	 */
	public static void loadNativAdsForPopup(final Application _application, final int _amount) {
		if(_application != null) {
			// 30 ads
			if(_application.getNativAdsForPopup() == null || _application.getNativAdsForPopup().size() <= MAX_ADS_FOR_POPUP ) {
				MopubNativAdWrapper nativAdLoader = new MopubNativAdWrapper(_application, new MoPubNativeWrapperListener() {
					@Override
					public void onNativeLoad(ArrayList<NativeResponse> _nativAds) {

						// Replaces the stored popup list with the new batch rather than appending
						// to it.
						_application.setNativAdsForPopup(_nativAds);
					}

				} , new Handler());
				nativAdLoader.load(_amount, _application.getString(R.string.mopub_nativ_popup));
			} 
		}
	}
	
	/**
	 * Wraps each non-null response in an AdItem tagged ADS_FROM_MOPUB, passing its main image for
	 * both image arguments and its title for both title arguments. It appends the items and then
	 * shuffles the whole list, so server ads and new ones end up mixed. A null or empty input
	 * leaves _adItems untouched and unshuffled. Any exception is printed and swallowed, which can
	 * leave the list partly filled.
	 */
	public static void addMopubNativToOurAds(ArrayList<NativeResponse> _nativAds, List<AdItem> _adItems) {
		try {
			if(_nativAds != null && _nativAds.size() > 0) {
				for(int i = 0 ; i < _nativAds.size(); i++) {
					NativeResponse ad = _nativAds.get(i);
					if(ad != null) {
						AdItem item = new AdItem(ad.getMainImageUrl(), ad.getMainImageUrl(),
								ADS_FROM_MOPUB, ad.getTitle(), ad.getTitle());
						item.setText(ad.getText());
						item.setCallToAction(ad.getCallToAction());
						item.setNativAd(ad);
						_adItems.add(item);
					}
				}
				
				Collections.shuffle(_adItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Remove double ads
	public static void removeDoubleEntries(ArrayList<NativeResponse> _fromNativeAds,
			ArrayList<NativeResponse> _newNativeAds) {
		// Removes in place from _newNativeAds every non-null response whose title already appears
		// in _fromNativeAds. After each removal i steps back, so the element that slid into slot i
		// is checked too. Example: with from [A] and new [A, A, B], the new list ends as [B].
		// Repeats inside _newNativeAds alone are kept.
		int removed = 0;
		for(int i = 0; i < _newNativeAds.size(); i++) {
			NativeResponse nativAd = _newNativeAds.get(i);
			if(nativAd != null) {
				if(isAdAlreadyLoaded(_fromNativeAds, nativAd)) {
					// remove doubles
					_newNativeAds.remove(i);
					removed++;
					i--;
				}
			}
		}
	}

	/**
	 * Title equality is the only identity test. An entry or candidate without a title never
	 * matches, so untitled ads are not treated as duplicates.
	 */
	private static boolean isAdAlreadyLoaded(ArrayList<NativeResponse> _nativAds, NativeResponse _ad) {
		for(int i = 0 ; i < _nativAds.size(); i++) {
			NativeResponse ad = _nativAds.get(i);
			if(ad != null && ad.getTitle() != null 
					&& _ad.getTitle() != null) {
				if(ad.getTitle().equals(_ad.getTitle()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a ContentResult from Facebook NativeAd objects, copying title, body and cover image
	 * URL into type-0 ImageItems. The return code is 101 when the input has entries and 201 for a
	 * null or empty input, in which case the item list is empty but not null.
	 */
	public static ContentResult convertMopubNativAds(ArrayList<NativeAd> resonse) {
		ContentResult result = new ContentResult();
		List<ImageItem> items = new ArrayList<ImageItem>();
		result.setItems(items);

		// important
		result.setReturnCode(101);
		if(resonse != null && resonse.size() > 0) {
			for (int i = 0 ; i < resonse.size() ; i++) {
				NativeAd entry = resonse.get(i);
	
				ImageItem item = new ImageItem();
				
				item.setTitle(entry.getAdTitle());
				item.setMsg(entry.getAdBody());
				item.setImageUrl(entry.getAdCoverImage().getUrl());
				item.setType(0);
				items.add(item);
			}
		} else {
			result.setReturnCode(201);
		}
		return result;
	}

	/**
	 * Same shape as convertMopubNativAds, but for MoPub responses: title and main image are
	 * copied, and the response itself is attached to each item so a later click can reach it
	 * through getNativAd.
	 */
	public static ContentResult convert(ArrayList<NativeResponse> resonse) {
		ContentResult result = new ContentResult();
		List<ImageItem> items = new ArrayList<ImageItem>();
		result.setItems(items);

		// important
		result.setReturnCode(101);
		if(resonse != null && resonse.size() > 0) {
			for (int i = 0 ; i < resonse.size() ; i++) {
				NativeResponse entry = resonse.get(i);
	
				ImageItem item = new ImageItem();
				
				item.setTitle(entry.getTitle());
				item.setImageUrl(entry.getMainImageUrl());
				item.setType(0);
				item.setNativAd(entry);
				items.add(item);
			}
		} else {
			result.setReturnCode(201);
		}
		return result;
	}

	/**
	 * Starts a batch whose request offsets begin at 0.
	 */
	public void load(final int _amount, final String _id) {
		load(_amount, _id, 0);
	}
	
	/**
	 * Does not block: the loop runs on a new thread and only posts requests to mHandler. Each call
	 * resets mLoaded and replaces mLoadedMopubNativAds on that thread before posting any request.
	 */
	public void load(final int _amount, final String _id, final int _startValues) {
		Thread load = new Thread() {
			@Override
			public void run() {
				mLoaded = _amount;
				mLoadedMopubNativAds = new ArrayList<NativeResponse>();
				// Only these four assets are requested, matching the fields addMopubNativToOurAds
				// copies: title, text, call to action and main image.
				final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
				      RequestParameters.NativeAdAsset.TITLE, 
				      RequestParameters.NativeAdAsset.TEXT, 
				      RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, 
				      RequestParameters.NativeAdAsset.MAIN_IMAGE);

				for (int i = 0 ; i < _amount ; i++) {
					final int index = i;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// In batches of more than one ad, each request passes _startValues +
							// index as its second argument, so every request in the batch gets its
							// own value. A single-ad batch sends the plain request.
							if(_amount > 1) {
								MoPubNative mopubNativ = getMopubNativ(_id, mHandler);

								mopubNativ.setNativeEventListener(new MoPubNative.MoPubNativeEventListener() {

									@Override
									public void onNativeImpression(View view) {
									}

									@Override
									public void onNativeClick(View view) {
										try {
											// Each click reports an Adjust event with a fixed
											// revenue of 0.01 EUR. A failure there is printed and
											// does not affect the click.
											AdjustEvent e = new AdjustEvent("mopub");
											e.setRevenue(0.01, "EUR");
											Adjust.trackEvent(e);
										} catch (Exception e) {e.printStackTrace();}
									}
								});
								mopubNativ.makeRequest(new RequestParameters.Builder()
								    .desiredAssets(desiredAssets)
								    .build(),
								    _startValues + index);
							} else {
								MoPubNative mopubNativ = getMopubNativ(_id, mHandler);

								mopubNativ.setNativeEventListener(new MoPubNative.MoPubNativeEventListener() {
									@Override
									public void onNativeImpression(View view) {
									}

									@Override
									public void onNativeClick(View view) {
										try {
											AdjustEvent e = new AdjustEvent("mopub");
											e.setRevenue(0.01, "EUR");
											Adjust.trackEvent(e);
										} catch (Exception e) {e.printStackTrace();}
									}
								});
								mopubNativ.makeRequest(new RequestParameters.Builder()
								    .desiredAssets(desiredAssets)
								    .build());
							}
						}
					});

					// Wait longer before each further request
					if(_amount - 1 != i) {
						try {
							// The pause grows with each request: 1 s after the first, 2 s after
							// the second. A batch of 4 therefore spreads its posts over 1+2+3 = 6
							// seconds, and no sleep follows the last post.
							Thread.sleep((i + 1)* 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		load.start();
	}

	/**
	 * Each request gets its own MoPubNative, but every listener shares mLoaded and
	 * mLoadedMopubNativAds with the rest of the batch. The final callback is posted to _handler,
	 * so the wrapper listener runs on that handler's thread.
	 */
	private MoPubNative getMopubNativ(String _id, final Handler _handler) {
		return new MoPubNative(mContext, _id, new MoPubNative.MoPubNativeNetworkListener() {

			@Override
			public void onNativeLoad(NativeResponse nativeResponse) {
				mLoadedMopubNativAds.add(nativeResponse);

				mLoaded--;
				if(mLoaded == 0) {
					if(mListener != null) {
						_handler.post(new Runnable() {
							@Override
							public void run() {

								// When the batch's last callback is a success, the static flag is
								// cleared before the listener runs.
								WE_RECEIVED_NO_ADS_FROM_MOPUB = false;
								mListener.onNativeLoad(mLoadedMopubNativAds);
							}
						});
					}
				}
			}

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				mLoaded--;
				if(mLoaded == 0) {
					if(mListener != null) {
						_handler.post(new Runnable() {
							@Override
							public void run() {
								// When the last callback is a failure, the flag is set only if the
								// batch collected no ads at all; otherwise it keeps its previous
								// value. The listener gets the list either way, possibly empty.
								if(mLoadedMopubNativAds.size() == 0)
									WE_RECEIVED_NO_ADS_FROM_MOPUB = true;
								mListener.onNativeLoad(mLoadedMopubNativAds);
							}
						});
					}
				}
			}
		});
	}



	/**
	 * Id that marks an item as a MoPub ad; click compares the parsed item id against it.
	 */
	public static final int ADS_FROM_MOPUB = -668;

	/**
	 * Shared by all instances: set when a finished batch produced nothing and cleared when one
	 * ends on a success. addAdsToThisList treats true as loading finished.
	 */
	private static boolean WE_RECEIVED_NO_ADS_FROM_MOPUB = false;
	
	/**
	 * Inserts server-configured ads into _items in place and returns whether ad loading can be
	 * treated as finished. That is true when MoPub delivered nothing, the application holds at
	 * most one MoPub ad, the ad pool had to wrap around, or the server has no ads. A null
	 * application returns true, while null settings or an empty item list return false with no
	 * changes.
	 */
	public static boolean addAdsToThisList(List<ImageItem> _items, Application _application) {
		
		if(_application == null) {
			return true;
		}
		
		final AdSettingsResult adServerSettings = _application.getAdServerSettings();
		boolean mopubLoadingFinished = false;

		if (adServerSettings != null && _items != null && _items.size() > 0) {
			List<AdItem> ads = adServerSettings.getAds();

			if (ads != null && ads.size() > 0) {
				Random rand = new Random(System.currentTimeMillis());
				// The server ad list is shuffled in place with a time-seeded Random, which is
				// reused below for every position choice.
				Collections.shuffle(ads, rand);
				
				// count the ad providers
				String statistic = "";
				int fbAdsFound = 0;
				int mhAdsFound = 0;
				int appnextFound = 0;
				int startappFound = 0;
				int googleFound = 0;
				int sonst = 0;
				int nomopub = 0;
				// Providers are counted by the runtime type of the wrapped native ad. Items
				// without a MoPub response count as NOMOPUB, and unknown or missing inner ads
				// count as SONST. Only the counts after the last pass reach the tracker.
				for (int i = 0; i < ads.size(); i++) {
					NativeResponse mopubAd = ads.get(i).getNativAd();

					if (mopubAd != null) {
						if (mopubAd.getNativAd() != null) {
							if (mopubAd.getNativAd() instanceof FacebookNative.FacebookForwardingNativeAd) {
								fbAdsFound++;
							} else if (mopubAd.getNativAd() instanceof MoPubNative) {
								mhAdsFound++;
							} else if (mopubAd.getNativAd() instanceof AppnextNative.AppNextForwardingNativeAd) {
								appnextFound++;
							} else if (mopubAd.getNativAd() instanceof GoogleNative.GoogleForwardingNativeAd) {
								googleFound++;
							} else {
								sonst++;
							}
						} else {
							sonst++;
						}
					} else {
						nomopub++;
					}
					
					statistic = "NOMOPUB:" + nomopub + " FACEBOOK:"
							+ fbAdsFound + " MOPUB:" + mhAdsFound
							+ " APPNEXT:" + appnextFound + " STARTAPP:"
							+ startappFound + " GOOGLE:" + googleFound
							+ " SONST:" + sonst;
				}

				if(_application != null) {
	    			if (_application.getTracker() != null) {
	    				Tracker tracker = _application.getTracker();
	    	    		String action = "LOADED_PROVIDERS"; 
	    		        String category = "NATIV_AD";
	    			    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(statistic).build());
	    	        }
	    		}
				// Provider ordering applies only when at most three Facebook and MoPub ads
				// combined were found; with more, the shuffled order stays.
				if (fbAdsFound + mhAdsFound <= 3) {
					try {
						// mopub ads before facebook ads before the others
						Collections.sort(ads, new Comparator<AdItem>() {
							@Override
							public int compare(AdItem lhs, AdItem rhs) {
								// Items without a MoPub response sort after those with one.
								// Between two wrapped items, a MoPubNative inner ad ranks before
								// any other and a Facebook one before the rest, while items of the
								// same kind compare as 0. Collections.sort is stable, so such
								// items keep their shuffled relative order.
								if(lhs.getNativAd() != null) {
									if(rhs.getNativAd() != null) {
										if(lhs.getNativAd().getNativAd() == null || 
												!(lhs.getNativAd().getNativAd() instanceof MoPubNative)) {
											if(rhs.getNativAd().getNativAd() != null && 
													rhs.getNativAd().getNativAd() instanceof MoPubNative) {
												return 1;
											} else if((lhs.getNativAd().getNativAd() == null || 
													!(lhs.getNativAd().getNativAd() instanceof FacebookNative.FacebookForwardingNativeAd))
													&& rhs.getNativAd().getNativAd() != null && 
													(rhs.getNativAd().getNativAd() instanceof FacebookNative.FacebookForwardingNativeAd)) {
												return 1;
											} else if(!(lhs.getNativAd().getNativAd() instanceof FacebookNative.FacebookForwardingNativeAd)
													|| rhs.getNativAd().getNativAd() instanceof FacebookNative.FacebookForwardingNativeAd) {
												// two Facebook ads or two other ads are equal
												return 0;
											}
										} else if(rhs.getNativAd().getNativAd() instanceof MoPubNative) {
											// two mopub ads are equal
											return 0;
										}
									}
								} else {
									return rhs.getNativAd() != null ? 1 : 0;
								}
								return -1;
							}
						});
					} catch (Exception e ) {
						e.printStackTrace();
					}
				} 
				
				// mopub delivered nothing or the application holds too few mopub ads
				if(WE_RECEIVED_NO_ADS_FROM_MOPUB || 
						_application.getMopubNativAds().size() <= 1) {
					mopubLoadingFinished = true;
				}

				Integer firstEntry = adServerSettings.getFirstEntry();
				Integer interval = adServerSettings.getInterval();
				
				if(firstEntry == null) {
					firstEntry = 10;
				}
				// firstEntry becomes a random position from 1 to the configured value (default 10)
				// and is then raised to at least 2. With 10 the result is 2 to 10, and 2 is twice
				// as likely as any other value because both 1 and 2 map to it.
				firstEntry = rand.nextInt(firstEntry) + 1;
				// Not lower than 2
				firstEntry = Math.max(firstEntry, 2);

				if(interval == null) {
					interval = 10;
				}
				// The gap to the next ad is drawn from interval/2+1 up to interval/2+interval; for
				// the default 10 that is 6 to 15.
				int currentInterval = rand.nextInt(interval) + (interval/2) + 1; 

				int imageFilledIn = 0;
				int space = 0;
				// Counted items must exceed minAdSpace before a further ad is inserted, and a
				// redrawn interval of 2 or less is raised to 3.
				int minAdSpace = 2;
				int lastadposition = 0;

				// First step: replace the existing ad entries
				for (int i = 0; i < _items.size(); i++) {
					// Each advertisement already in the list is replaced in place by the next ad
					// from the shuffled pool, so the list length does not change. When the pool
					// runs out, the index wraps to 0 and loading is marked finished.
					// lastadposition ends at the last such slot, and new insertions start there.
					if (_items.get(i).isAdvertisement()) {
						lastadposition = i;
						_items.remove(i);
						if (imageFilledIn >= ads.size()) {
							imageFilledIn = 0;

							mopubLoadingFinished = true;
						}
						_items.add(i, ads.get(imageFilledIn).createImageItem());
						imageFilledIn++;
					}
				}

				// The second pass inserts new ads once at firstEntry, then whenever the count
				// since the last insertion is above minAdSpace and divisible by currentInterval.
				// Each insertion shifts the following items, and the loop bound grows with the
				// list. Example: with firstEntry 4 and currentInterval 6, ads land at indexes 4
				// and 10, with five original items between them.
				for (int i = lastadposition; i < _items.size(); i++) {
					if (i >= firstEntry.intValue()) {
						if (i == firstEntry.intValue()) {
							if (imageFilledIn >= ads.size()) {
								imageFilledIn = 0;

								mopubLoadingFinished = true;
							}
							ImageItem item = ads.get(imageFilledIn).createImageItem();
							_items.add(i, item);
							imageFilledIn++;
						} else if (space > minAdSpace && (space) % (currentInterval) == 0) {
							if (imageFilledIn >= ads.size()) {
								imageFilledIn = 0;

								mopubLoadingFinished = true;
							}
							ImageItem item = ads.get(imageFilledIn).createImageItem();

							_items.add(i, item);
							imageFilledIn++;

							// A new gap is drawn after every insertion so the spacing varies.
							// space restarts at 0, and the space++ below makes it 1.
							currentInterval = rand.nextInt(interval) + (interval/2) + 1; 

							if (currentInterval <= minAdSpace)
								currentInterval = (minAdSpace + 1);

							space = 0;
						}
						space++;
					}
				}
			} else {
				mopubLoadingFinished = true;
			}
		}
		return mopubLoadingFinished;
	}

	/**
	 * Handles a tap and returns true when it was consumed as an ad click. A null activity, non-ad
	 * items, and MoPub or appnext ads whose backing ad cannot be found return false, so the caller
	 * can handle the tap itself. _details only selects the analytics category. Ids are read with
	 * Integer.parseInt, so a non-numeric id on an ad item throws from here.
	 */
	public static boolean click(Activity _activity, ImageItem _item, View _view, boolean _details) {
		if(_activity == null)
			return false;
		
		if (_item.isAdvertisement()) {
			

			Application application = (Application) _activity.getApplication();
			
	        String category = _details ? "NATIVE_AD_DETAILS" : "NATIVE_AD";
	        
	        
			if (_item.getId() != null
					&& Integer.parseInt(_item.getId()) == -666) {
				
				if (_activity != null && !_activity.isFinishing()) {
					// Id -666 first tries a video ad through VideoAdUtilMainActivity. Only when
					// that returns false is the item URL opened with an ACTION_VIEW intent and a
					// fallback event sent. The CLICK event below is sent in every case.
					if (!VideoAdUtilMainActivity.showUnityAd(_activity)) {
						if (_item.getUrl() != null) {
							try {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_item.getUrl()));

								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								_activity.startActivityForResult(i, 1212);
								if(application != null) {
					    			if (application.getTracker() != null) {
					    				Tracker tracker = application.getTracker();
					    	    		String action = "CLICK_NATIVE_CAMPAIN_BECAUSE_NO_VIDEO"; 
					    			    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(_item.getUrl() + "").build());
					    	        }
					    		}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				if(application != null) {
	    			if (application.getTracker() != null) {
	    				Tracker tracker = application.getTracker();
	    	    		String action = "CLICK"; 
	    			    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(_item.getImageUrl() + "").build());
	    	        }
	    		}
				
				return true;
			} else if(_item.getId() != null 
					&& Integer.parseInt(_item.getId()) == -667) {
				// appNext ads
				
				try {
					// Appnext ads are matched to the item by image URL, ignoring case, and the
					// first match is reported to the appnext API. Without a match, or if the
					// lookup throws, control falls through and the method returns false.
					ArrayList<AppnextAd> appNextAds = application.getAppNextAds();
					for(int i = 0 ; i < appNextAds.size(); i++) {
						AppnextAd ad = appNextAds.get(i);
						if(ad.getImageURL().equalsIgnoreCase(_item.getImageUrl())) {
							
							application.getAppNextAPI().adClicked(ad);
							

	        				if(application != null) {
			        			if (application.getTracker() != null) {
			        				Tracker tracker = application.getTracker();
			        	    		String action = "CLICK"; 
			        			    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel("APPNEXT").build());
			        	        }
			        		}
							return true;
						}
					}
					Log.i("DEBUG", "error no appnext ad found");

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			} else if(_item.getId() != null 
					&& Integer.parseInt(_item.getId()) == ADS_FROM_MOPUB) {
				// Mopub ads
				try {
					// The response attached to the item is preferred; otherwise the application is
					// asked for one matching this item. The click is then passed to that
					// response's handleClick with the tapped view.
					NativeResponse mopub = _item.getNativAd();
					
					if (mopub == null) {
						mopub = application.getMopubNativAds(_item);
					}
					
					if(mopub != null) {
						mopub.handleClick(_view);
						

	        				if(application != null) {
			        			if (application.getTracker() != null) {
			        				Tracker tracker = application.getTracker();
			        	    		String action = "CLICK"; 
			        			    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel("MOPUB").build());
			        	        }
			        		}
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (_item.getUrl() != null) {
				try {
					// Any other ad with a URL opens it through ACTION_VIEW. True is returned even
					// when starting the activity throws, because the exception is caught before
					// the return.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_item.getUrl()));

					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					_activity.startActivityForResult(i, 1212);

        			if(application != null) {
	        			if (application.getTracker() != null) {
	        				Tracker tracker = application.getTracker();
	        	    		String action = "CLICK"; 
	        			    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(_item.getUrl() + "").build());
	        	        }
	        		}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}


	/**
	 * Receives the whole batch once every request of a load has either loaded or failed; the list
	 * may be empty.
	 */
	public interface MoPubNativeWrapperListener {
		public void onNativeLoad(ArrayList<NativeResponse> _nativAds);
	}
	public interface FBNativeWrapperListener {
		public void onNativeLoad(ArrayList<NativeAd> _nativAds);
	}
}
