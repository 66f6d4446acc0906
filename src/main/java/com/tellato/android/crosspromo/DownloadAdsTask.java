/*
 * Fetches one location's ads on a worker thread and caches them as JSON in a private preferences
 * file, keyed by the location's enum name. It then hands a list to UI code on the main thread.
 * doInBackground and loadLocalAds both go through parse, which stamps every ad with the location,
 * so fresh and cached ads look the same to listeners. onPostExecute falls back to loadLocalAds
 * when parse gave null, then calls the loaded listener and then fillList. The click and view
 * listeners are read only when a row is drawn or tapped, so setting them any time before that
 * takes effect.
 */
package com.tellato.android.crosspromo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellato.android.cm_libs.R;
import com.tellato.android.crosspromo.domain.LinkedAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads one location's cross-promo ads from the backend and keeps them as that location's
 * cache. execute() tells the AdsLoadedListener on the main thread with the downloaded ads, or with
 * the cached ones when the backend could not be reached (the cache then stays as it was). Given a
 * ListView, it also fills the list with the ads: each shown ad goes to the view listener, and a
 * tap reports the click, tells the click listener and opens the ad's link.
 */
public class DownloadAdsTask extends AsyncTask<Void, Void, List<LinkedAd>> {

    /**
     * One file holds the cache of every location; each location writes only its own key inside it.
     */
    private static final String PREFS = "crosspromo_ads";
    /**
     * Shared by all tasks and used both on the worker thread (doInBackground) and on the main
     * thread (loadLocalAds).
     */
    private static final Gson GSON = new Gson();

    private final Context context;
    private final AdLocations adLocation;
    private final AdsLoadedListener adsLoadedListener;
    private final ListView listView;
    private OnCrossClickListener onCrossClickListener;
    private OnCrossViewListener onCrossViewListener;

    public DownloadAdsTask(Context context, AdLocations adLocation) {
        this(null, context, adLocation, null);
    }

    public DownloadAdsTask(Context context, AdLocations adLocation, AdsLoadedListener adsLoadedListener) {
        this(null, context, adLocation, adsLoadedListener);
    }

    public DownloadAdsTask(ListView listView, Context context, AdLocations adLocation) {
        this(listView, context, adLocation, null);
    }

    /**
     * Every public constructor ends here, and none passes both a ListView and a loaded listener,
     * so a task either reports its ads to a listener or fills a list, not both.
     */
    private DownloadAdsTask(ListView listView, Context context, AdLocations adLocation, AdsLoadedListener adsLoadedListener) {
        this.listView = listView;
        this.context = context;
        this.adLocation = adLocation;
        this.adsLoadedListener = adsLoadedListener;
    }

    public void setOnCrossClickListener(OnCrossClickListener onCrossClickListener) {
        this.onCrossClickListener = onCrossClickListener;
    }

    public void setOnCrossViewListener(OnCrossViewListener onCrossViewListener) {
        this.onCrossViewListener = onCrossViewListener;
    }

    @Override
    protected List<LinkedAd> doInBackground(Void... params) {
        // The path is URL_ADS followed by the location's name, with the package as the app
        // parameter; for package com.example.cats the query is ?app=com.example.cats, because
        // Uri.encode leaves dots as they are.
        String json = CrossPromoApi.get(CrossPromoApi.URL_ADS + adLocation.name()
                + "?app=" + Uri.encode(context.getPackageName()));
        // A null or unparsable response gives null here, which skips the cache write and makes
        // onPostExecute use the stored list instead.
        List<LinkedAd> ads = parse(json);
        if (ads != null) {
            // An empty downloaded list still replaces the cache, since parse returns an empty list
            // rather than null for "[]"; apply() writes in the background without blocking this
            // thread.
            preferences().edit().putString(adLocation.name(), GSON.toJson(ads)).apply();
            Log.d("CrossPromo", "Downloaded " + ads.size() + " ads for " + adLocation);
        }
        return ads;
    }

    @Override
    protected void onPostExecute(List<LinkedAd> ads) {
        // loadLocalAds never returns null, so the listener and fillList always get a list,
        // possibly empty.
        if (ads == null) {
            ads = loadLocalAds();
        }
        if (adsLoadedListener != null) {
            adsLoadedListener.onAdLoaded(ads);
        }
        if (listView != null) {
            fillList(ads);
        }
    }

    /**
     * The location's cached ads; an empty list when nothing was downloaded yet.
     */
    public List<LinkedAd> loadLocalAds() {
        // A corrupt cached string goes through parse too, so it is logged and treated as no cache.
        List<LinkedAd> ads = parse(preferences().getString(adLocation.name(), null));
        return ads != null ? ads : new ArrayList<LinkedAd>();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The ads in a JSON array, each marked with this location; null for no or malformed JSON.
     */
    private List<LinkedAd> parse(String json) {
        // Covers a missing cache entry, whose getString default is null, as well as a null
        // response.
        if (json == null) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // LinkedAd objects rather than maps.
            List<LinkedAd> parsed = GSON.fromJson(json, new TypeToken<List<LinkedAd>>() {
            }.getType());
            // Gson gives null for the JSON literal null, which is treated the same as no data.
            if (parsed == null) {
                return null;
            }
            List<LinkedAd> ads = new ArrayList<>(parsed.size());
            for (LinkedAd ad : parsed) {
                // Null elements, as in [null, {...}], are dropped; the others all carry this
                // location afterwards.
                if (ad != null) {
                    ad.setAdLocation(adLocation.name());
                    ads.add(ad);
                }
            }
            return ads;
        } catch (RuntimeException e) {
            Log.w("CrossPromo", "Bad ads JSON for " + adLocation + ": " + e);
            return null;
        }
    }

    private void fillList(final List<LinkedAd> ads) {
        final LayoutInflater inflater = LayoutInflater.from(listView.getContext());
        // Holds ads already reported for this adapter. LinkedAd does not override equals or
        // hashCode, so identity decides, and scrolling a row back into view does not report it
        // again.
        final Set<LinkedAd> viewed = new HashSet<>();
        listView.setAdapter(new ArrayAdapter<LinkedAd>(listView.getContext(), R.layout.crosspromo_ad_row, ads) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every field set below is overwritten on a recycled row, so nothing from the ad
                // shown before stays.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.crosspromo_ad_row, parent, false);
                LinkedAd ad = getItem(position);
                ImageView icon = (ImageView) row.findViewById(R.id.crossAdIcon);
                // A bundled drawable id takes precedence over the URL; otherwise the icon loads
                // through the shared Picasso instance.
                if (ad.getResource() != null) {
                    icon.setImageResource(ad.getResource());
                } else {
                    PicassoBigCache picassoBigCache = new PicassoBigCache();
                    picassoBigCache.getPicassoBigCache(context).load(ad.getImgResource()).into(icon);
                }
                ((TextView) row.findViewById(R.id.crossAdTitle)).setText(ad.getTitle());
                // add returns false for an ad already seen, so the listener fires at most once per
                // ad per fillList call; an ad is marked even with no listener set, so a listener
                // set later is not told about rows already drawn.
                if (viewed.add(ad) && onCrossViewListener != null) {
                    onCrossViewListener.onItemView(ad);
                }
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the same list the adapter was given, so the position matches the
                // tapped row.
                LinkedAd ad = ads.get(position);
                // The click report starts before the listener and the link, so it is already under
                // way if opening the link throws.
                new ClickAdsTask(context, ad).execute();
                if (onCrossClickListener != null) {
                    onCrossClickListener.onItemClick(ad);
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
            }
        });
    }
}
