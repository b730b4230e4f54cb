/*
 * Backs the track list: each row shows a track's names, duration and a play or pause icon, and a
 * folder header is added when folder-first sorting is active. setData installs the list and reads
 * the sort order, and setCurrentMusicObject marks the playing row by matching paths. getView binds
 * the rows. Row 0 can also show a rating prompt, driven by counters in shared preferences; a star
 * tap or a dismiss changes those counters and refreshes the list.
 */
package com.melvetia.music.player.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.helpers.ColorHelper;
import com.melvetia.music.player.utils.SortingUtils;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MusigObjectsAdapter extends BaseAdapter {

    private final MainActivity mActivity;
    private List<MusicObject> musicObjects = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The track last passed to setCurrentMusicObject, which may be null; its path is compared to
     * find the highlighted row.
     */
    private MusicObject currentMusicObject = null;
    /**
     * Index into musicObjects of the playing track, or -1 when nothing matches. It is recomputed
     * only in setCurrentMusicObject, so it points into the list held at that call.
     */
    public int selectedPosition = -1;
    private String[] sortingConstants;
    /**
     * True when the first sort key is "folder"; only then does getView add folder headers between
     * groups.
     */
    private boolean isSortingFolderFirst;

    public MusigObjectsAdapter(MainActivity mActivity) {
        super();
        this.mActivity = mActivity;
        inflater = LayoutInflater.from(mActivity);
    }

    /**
     * The list is stored as given, not copied, and the sort constants are re-read on each call so
     * the folder-header choice follows the current sort setting.
     */
    public void setData(List<MusicObject> list) {
        musicObjects = list;
        sortingConstants = SortingUtils.getSortingConstants(mActivity);
        isSortingFolderFirst = sortingConstants[0].equals("folder");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musicObjects.size();
    }

    @Override
    public MusicObject getItem(int position) {
        return musicObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    /**
     * Returns false and leaves everything unchanged when both tracks have the same path or both
     * are null. A non-null track whose path is not in the list is still stored, but
     * selectedPosition stays -1.
     */
    public boolean setCurrentMusicObject(MusicObject musicObject) {
        boolean isChanged = false;
        if (musicObject != null && currentMusicObject != null && musicObject.path.equals(currentMusicObject.path) ||
                (musicObject == null && currentMusicObject == null)) {
            isChanged = false;
        } else if (musicObject != null) {
            selectedPosition = -1;
            currentMusicObject = musicObject;
            // Linear search by path: the first row with an equal path wins, so with duplicate
            // paths only the earliest is highlighted.
            for (int i = 0; i < musicObjects.size(); i++) {
                if (musicObjects.get(i).path.equals(musicObject.path)) {
                    selectedPosition = i;
                    break;
                }
            }

            isChanged = true;
            notifyDataSetChanged();
        } else {
            currentMusicObject = musicObject;
            selectedPosition = -1;
            isChanged = true;
            notifyDataSetChanged();
        }
        return isChanged;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ltView = convertView;
        ViewHolder holder;
        // reuse views
        if (ltView == null) {
            ltView = inflater.inflate(R.layout.item_music_object, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.image = (ImageView) ltView.findViewById(R.id.image);
            holder.folderName = (TextView) ltView.findViewById(R.id.folder);
            holder.text1 = (TextView) ltView.findViewById(R.id.text1);
            holder.text2 = (TextView) ltView.findViewById(R.id.text2);
            holder.text3 = (TextView) ltView.findViewById(R.id.text3);
            holder.composLt = ltView.findViewById(R.id.compos_lt);
            ltView.setTag(holder);
        } else {
            holder = (ViewHolder) ltView.getTag();
        }

        final MusicObject item = getItem(position);

        // The rating block lives in a ViewStub that is inflated at most once per row view and then
        // kept on the holder, so a recycled view reuses it.
        if (position == 0 && isNeedShowRate()) {
            if (holder.rateLt == null) {
                holder.rateLt = ((ViewStub) ltView.findViewById(R.id.rate_stub)).inflate();
            }
            final View rateLt = holder.rateLt;

            fillStars(rateLt, 0);

            ((ImageView) rateLt.findViewById(R.id.rate_clear)).setImageResource(R.drawable.clear);
            ((TextView) rateLt.findViewById(R.id.rate_text1)).setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));
            ((TextView) rateLt.findViewById(R.id.rate_text2)).setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));

            // swallow clicks on the rate block so they don't reach the list item
            rateLt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // One listener serves all five stars; v.getId() decides how many stars get filled.
            View.OnClickListener starClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching the star listeners first means a second tap cannot save again or
                    // schedule a second store launch.
                    rateLt.findViewById(R.id.star_5).setOnClickListener(null);
                    rateLt.findViewById(R.id.star_4).setOnClickListener(null);
                    rateLt.findViewById(R.id.star_3).setOnClickListener(null);
                    rateLt.findViewById(R.id.star_2).setOnClickListener(null);
                    rateLt.findViewById(R.id.star_1).setOnClickListener(null);

                    // Once this flag is saved, isNeedShowRate returns false, so the refresh after
                    // the star tap hides the block.
                    SharedPrefUtils.savePreferenceBoolean("NEVER_SHOW_RATE", true, mActivity);

                    rateLt.findViewById(R.id.rate_text2).setVisibility(View.VISIBLE);

                    if (v.getId() == R.id.star_1) {
                        fillStars(rateLt, 1);
                    } else if (v.getId() == R.id.star_2) {
                        fillStars(rateLt, 2);
                    } else if (v.getId() == R.id.star_3) {
                        fillStars(rateLt, 3);
                    } else if (v.getId() == R.id.star_4) {
                        fillStars(rateLt, 4);
                    } else if (v.getId() == R.id.star_5) {
                        fillStars(rateLt, 5);
                        rateLt.findViewById(R.id.rate_clear).setVisibility(View.GONE);
                        rateLt.findViewById(R.id.rate_progress_bar).setVisibility(View.VISIBLE);
                        // After a one-second delay with the progress bar shown, the store page
                        // opens, and the list is then refreshed so the block disappears.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToApp();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                }
            };

            holder.rateLt.findViewById(R.id.star_5).setOnClickListener(starClick);
            holder.rateLt.findViewById(R.id.star_4).setOnClickListener(starClick);
            holder.rateLt.findViewById(R.id.star_3).setOnClickListener(starClick);
            holder.rateLt.findViewById(R.id.star_2).setOnClickListener(starClick);
            holder.rateLt.findViewById(R.id.star_1).setOnClickListener(starClick);

            rateLt.findViewById(R.id.rate_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing records the current entry count, so the prompt stays hidden until
                    // the count reaches another trigger value.
                    SharedPrefUtils.savePreferenceInt("RATE_SHOWED_AT_NUMBER",
                            SharedPrefUtils.getPreferenceInt("CURRENT_NUMBER_OF_ENTER", mActivity), mActivity);

                    notifyDataSetChanged();
                }
            });
        }

        // Set on every bind, not only when row 0 is bound, so a recycled view that once held the
        // rating block hides it at other positions.
        if (holder.rateLt != null) {
            holder.rateLt.setVisibility(position == 0 && isNeedShowRate() ? View.VISIBLE : View.GONE);
        }

        // The playing row gets the dialog background and a pause icon; every other row resets to
        // transparent with a play icon, which clears any state left from recycling.
        if (selectedPosition == position) {
            holder.composLt.setBackgroundColor(ColorHelper.getInstance(mActivity)
                    .getColor("bgColorDialog"));
            holder.image.setImageResource(R.drawable.pause);
        } else {
            holder.composLt.setBackgroundColor(Color.TRANSPARENT);
            holder.image.setImageResource(R.drawable.play);
        }
        String[] displayNames = item.getDisplayNames();
        holder.text1.setText(displayNames[0]);
        // text2 shows the second name only when there are exactly two names; otherwise it is
        // cleared so text from a recycled row does not remain.
        if (displayNames.length == 2) {
            holder.text2.setText(displayNames[1]);
        } else {
            holder.text2.setText("");
        }
        holder.text3.setText(Utils.getTimeForDisplay(item.duration));
        holder.text1.setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));
        holder.text2.setTextColor(ColorHelper.getInstance(mActivity).getColor("textSecondary"));
        holder.text3.setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));

        // A header appears on the first row of each run of tracks sharing a folder. For example,
        // with /m/a/1.mp3 followed by /m/a/2.mp3, only the first row gets one.
        boolean isNeedToDisplayFolderName = isSortingFolderFirst && (position == 0 || !getItem(position - 1).getFullPathFolder().equals(item.getFullPathFolder()));
        if (isNeedToDisplayFolderName) {
            // Takes the part before the last "/" and strips the external storage root when the
            // path starts with it, so "<root>/Music/x.mp3" shows as "/Music".
            String folderPath = item.path.substring(0, item.path.lastIndexOf("/"));
            if (folderPath.indexOf(Environment.getExternalStorageDirectory().getPath()) == 0) {
                folderPath = folderPath.replace(Environment.getExternalStorageDirectory().getPath(), "");
            }
            holder.folderName.setText(folderPath);
            holder.folderName.setVisibility(View.VISIBLE);
            holder.folderName.setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));
        } else {
            holder.folderName.setVisibility(View.GONE);
        }

        return ltView;
    }

    /**
     * Lights stars 1 through size and dims the rest; for size 3, stars 1 to 3 are on and 4 to 5
     * off, and size 0 dims all five.
     */
    private void fillStars(View rateLt, int size) {
        ((ImageView) rateLt.findViewById(R.id.star_1)).setImageResource(size >= 1 ? R.drawable.star_on : R.drawable.star_off);
        ((ImageView) rateLt.findViewById(R.id.star_2)).setImageResource(size >= 2 ? R.drawable.star_on : R.drawable.star_off);
        ((ImageView) rateLt.findViewById(R.id.star_3)).setImageResource(size >= 3 ? R.drawable.star_on : R.drawable.star_off);
        ((ImageView) rateLt.findViewById(R.id.star_4)).setImageResource(size >= 4 ? R.drawable.star_on : R.drawable.star_off);
        ((ImageView) rateLt.findViewById(R.id.star_5)).setImageResource(size >= 5 ? R.drawable.star_on : R.drawable.star_off);
    }

    /**
     * True only if the prompt was never rated, the entry count is 7, 14 or 28, and the prompt was
     * not dismissed at that same count.
     */
    private boolean isNeedShowRate() {
        boolean isNeed = false;
        boolean neverShow = SharedPrefUtils.getPreferenceBoolean("NEVER_SHOW_RATE", mActivity);
        if (!neverShow) {
            int numberOfEnter = SharedPrefUtils.getPreferenceInt("CURRENT_NUMBER_OF_ENTER", mActivity);

            int rateShowedAtNimber = SharedPrefUtils.getPreferenceInt("RATE_SHOWED_AT_NUMBER", mActivity);

            if (numberOfEnter != 0 && rateShowedAtNimber != numberOfEnter &&
                    (numberOfEnter == 7 || numberOfEnter == 14 || numberOfEnter == 28)) {
                isNeed = true;
            }
        }
        return isNeed;
    }

    /**
     * Tries the store's market URI first and falls back to the store web page in a browser when no
     * activity handles it.
     */
    private void goToApp() {
        Uri uri = Uri.parse("market://details?id=com.example.music.player");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.music.player"));
            mActivity.startActivity(browserIntent);
        }
    }

    /**
     * Caches row subviews in the view tag so recycled rows skip findViewById; rateLt stays null
     * until the stub is first inflated.
     */
    private class ViewHolder {
        ImageView image;
        TextView text1;
        TextView text2;
        TextView text3;
        View composLt;
        View rateLt;
        TextView folderName;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
