/*
 * Shows the current play list in a ListView fed from DataStorage and lets the user change it
 * through two spinners and two buttons. Picking a spinner entry other than position 0 either opens
 * a matching add or remove fragment or runs clearAll or addAll, and then the spinner is reset to
 * position 0. Save and open copy list-info rows between list id 0 and a list the user picks,
 * through DataSource, and then refresh DataStorage. Every change to the shown list ends by
 * reloading the adapter from DataStorage and calling updateServiceMusic on the main activity.
 */
package com.melvetia.music.player.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvetia.music.player.DataStorage;
import com.melvetia.music.player.OnListSelectedListener;
import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.adapters.ClearOrAddSpinnerAdapter;
import com.melvetia.music.player.adapters.ListAdapter;
import com.melvetia.music.player.adapters.SpinnerObject;
import com.melvetia.music.player.content.ListInfoObject;
import com.melvetia.music.player.content.ListObject;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.customviews.ColoredBtnView;
import com.melvetia.music.player.database.DataSource;
import com.melvetia.music.player.fragments.add.*;
import com.melvetia.music.player.fragments.remove.*;
import com.melvetia.music.player.fragments.remove.RemoveAlbumsFragment;
import com.melvetia.music.player.fragments.remove.RemoveArtistsFragment;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the save and open buttons itself, while the two spinners get anonymous
 * listeners in onCreateView.
 */
public class ListFragment extends MyFragment implements
        OnClickListener {
    private ColoredBtnView save;
    private ColoredBtnView open;

    // ///////////////////////////////////////////////////////////////////////
    // STATIC FUNCTIONS
    // ///////////////////////////////////////////////////////////////////////

    public static ListFragment newInstance() {
        // Takes no arguments, so the fragment carries no Bundle and reads all of its state from
        // DataStorage, DataSource and preferences.
        ListFragment fragment = new ListFragment();

        return fragment;
    }

    /**
     * These fields are set only in onCreateView, so clearAll, addAll and onListLoaded need the
     * view to have been created first, or adapter is still null.
     */
    private ListView listView;
    private ListAdapter adapter;
    private Spinner clear;
    private Spinner add;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's XML layout params are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_list, null);

        listView = (ListView) view.findViewById(R.id.list);
        adapter = new ListAdapter(mActivity);
        listView.setAdapter(adapter);

        View footer = view.findViewById(R.id.btns_lt);

        footer.setVisibility(View.VISIBLE);

        clear = (Spinner) view.findViewById(R.id.clear);
        add = (Spinner) view.findViewById(R.id.add);
        save = (ColoredBtnView) view.findViewById(R.id.save);
        open = (ColoredBtnView) view.findViewById(R.id.open);
        // Loads the adapter from the DataStorage singleton, the same source that the refresh paths
        // below reload from.
        adapter.setData(DataStorage.getInstance().getMusicObjects());

        fillClearSpinner();
        fillAddSpinner();
        clear.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the resting state: the spinner's first automatic selection and the
                // reset calls below land here and do nothing.
                if (position != 0) {
                    SpinnerObject so = (SpinnerObject) parent.getItemAtPosition(position);
                    // Dispatches on the SpinnerObject id rather than the position, so ids 1 to 5
                    // must match the ones built in fillClearSpinner.
                    switch (so.id) {
                        case 1:
                            replaceToFragment(RemoveCompositionsFragment.newInstance());
                            break;

                        case 2:
                            replaceToFragment(RemoveFoldersFragment.newInstance());
                            break;
                        case 3:
                            replaceToFragment(RemoveArtistsFragment.newInstance());
                            break;
                        case 4:
                            replaceToFragment(RemoveAlbumsFragment.newInstance());
                            break;
                        case 5:
                            // The clear-all entry asks for confirmation first, and clearAll runs
                            // only when the dialog's done view is tapped.
                            final Dialog dialog = Utils.showQuestionSimpleDialog(getMainActivity(), R.string.DeleteAllMusicQuestion);
                            dialog.findViewById(R.id.done).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearAll();
                                    dialog.dismiss();
                                }
                            });
                            break;
                    }
                    // A Spinner only reports a change of selection, so going back to 0 lets the
                    // user pick the same entry again later.
                    clear.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        add.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    SpinnerObject so = (SpinnerObject) parent.getItemAtPosition(position);
                    switch (so.id) {
                        case 1:
                            replaceToFragment(AddCompositionsFragment.newInstance());
                            break;

                        case 2:
                            replaceToFragment(AddFoldersFragment.newInstance());
                            break;
                        case 3:
                            replaceToFragment(AddArtistsFragment.newInstance());
                            break;
                        case 4:
                            replaceToFragment(AddAlbumsFragment.newInstance());
                            break;
                        case 5:
                            // Unlike clear-all, add-all runs at once with no dialog, even though
                            // it first deletes the current list's rows.
                            addAll();
                            break;
                    }
                    add.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        save.setOnClickListener(this);
        open.setOnClickListener(this);

        return view;
    }

    public void fillClearSpinner() {
        // Ids 1 to 5 built here are the cases of the clear listener's switch, so adding an entry
        // means adding a case there too.
        ClearOrAddSpinnerAdapter adapter = new ClearOrAddSpinnerAdapter(getMainActivity(), 1);
        ArrayList<SpinnerObject> objects = new ArrayList<SpinnerObject>();
        objects.add(new SpinnerObject(1, getString(R.string.Compositions)));
        objects.add(new SpinnerObject(2, getString(R.string.Folders)));
        objects.add(new SpinnerObject(3, getString(R.string.Artists)));
        objects.add(new SpinnerObject(4, getString(R.string.Albums)));
        objects.add(new SpinnerObject(5, getString(R.string.All)));
        adapter.setData(objects);
        clear.setAdapter(adapter);
    }

    public void fillAddSpinner() {
        // Same entries and ids as the clear spinner, but these feed the add listener's switch.
        ClearOrAddSpinnerAdapter adapter = new ClearOrAddSpinnerAdapter(getMainActivity(), 2);
        ArrayList<SpinnerObject> objects = new ArrayList<SpinnerObject>();
        objects.add(new SpinnerObject(1, getString(R.string.Compositions)));
        objects.add(new SpinnerObject(2, getString(R.string.Folders)));
        objects.add(new SpinnerObject(3, getString(R.string.Artists)));
        objects.add(new SpinnerObject(4, getString(R.string.Albums)));
        objects.add(new SpinnerObject(5, getString(R.string.All)));
        adapter.setData(objects);
        add.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                Utils.selectListForSave(getMainActivity(), new OnListSelectedListener() {
                    @Override
                    public void onListSelected(ListObject listObject) {
                        // Save deletes the chosen list's rows before copying list 0 into it, so
                        // the target ends as an exact copy rather than a merge; copying first and
                        // deleting after would wipe the copy.
                        DataSource.getInstance().removeObject("table_list_info", "list_id = ? ", new String[]{String.valueOf(listObject.id)});
                        DataSource.getInstance().copyListInfos(0, listObject.id);
                        Utils.refreshDataStorageMusicObjects();
                    }
                });
                break;
            case R.id.open:
                Utils.selectListForLoad(getMainActivity(), new OnListSelectedListener() {
                    @Override
                    public void onListSelected(ListObject listObject) {
                        // Open runs the other way: it empties list 0 and fills it from the chosen
                        // list, and only this path calls onListLoaded, because save leaves list 0
                        // unchanged.
                        DataSource.getInstance().removeObject("table_list_info", "list_id = ? ", new String[]{String.valueOf(0)});
                        DataSource.getInstance().copyListInfos(listObject.id, 0);
                        Utils.refreshDataStorageMusicObjects();
                        onListLoaded();
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, after the superclass has done its part.
        refreshFields();
    }

    public void refreshFields() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void clearAll() {
        // Clears the list whose id is kept under CURRENT_LIST_ID, not list 0. DataStorage must be
        // refreshed before the adapter reloads from it, or the adapter would show the old songs.
        long listid = SharedPrefUtils.getPreferenceLong("CURRENT_LIST_ID", mActivity);
        DataSource.getInstance(mActivity).removeObject("table_list_info", "list_id = ?", new String[]{String.valueOf(listid)});
        Utils.refreshDataStorageMusicObjects(mActivity);
        adapter.setData(DataStorage.getInstance().getMusicObjects());
        getMainActivity().updateServiceMusic();
    }

    @Override
    public void onDoneClick() {
        // Done goes back to the previous screen, whatever changes were made.
        mActivity.onBackPressed();
    }

    public void addAll() {
        // Replaces the list rather than adding to it: all rows of the current list are deleted,
        // then one row per song path is inserted. For example, three songs found give three
        // ListInfoObjects sharing this listid; if no songs are found, the list is left empty.
        long listid = SharedPrefUtils.getPreferenceLong("CURRENT_LIST_ID", mActivity);
        DataSource.getInstance(mActivity).removeObject("table_list_info", "list_id = ?", new String[]{String.valueOf(listid)});
        ArrayList<MusicObject> all = Utils.getAllSongsFromSDCARD(mActivity, 0);
        List<ListInfoObject> infos = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            MusicObject object = all.get(i);
            ListInfoObject listInfoObject = new ListInfoObject();
            listInfoObject.listId = listid;
            listInfoObject.path = object.path;
            infos.add(listInfoObject);
        }
        // All rows are inserted in a single call once the loop has built the list, rather than one
        // call per song.
        DataSource.getInstance(mActivity).createListInfoObjects(infos);
        // Same closing order as clearAll: refresh storage, reload the adapter from it, then update
        // the service.
        Utils.refreshDataStorageMusicObjects(mActivity);
        adapter.setData(DataStorage.getInstance().getMusicObjects());
        getMainActivity().updateServiceMusic();
    }


    @Override
    public void onListLoaded() {
        // After the superclass handles the event, the adapter is reloaded from DataStorage, which
        // open has just refreshed, and the service is updated.
        super.onListLoaded();
        adapter.setData(DataStorage.getInstance().getMusicObjects());
        getMainActivity().updateServiceMusic();
    }
}
