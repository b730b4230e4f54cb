/*
 * Runs the full player screen: playback buttons, repeat and shuffle toggles, time labels with a
 * timeline, and the song list taken from DataStorage. Clicks go through onClick. It blocks the
 * playback buttons until storage read permission is granted, then calls MainActivity's playback
 * methods. Holding next or previous for a second starts a seek loop that reposts itself and speeds
 * up the longer it runs. The activity pushes state back through updateByMusicObject,
 * updateByPlaingState and updateByPlayState. The list's scroll spot and the panel state are kept
 * in SharedPrefUtils across pause and resume.
 */
package com.melvetia.music.player.fragments;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetia.music.player.DataStorage;
import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.MyApplication;
import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.adapters.MusigObjectsAdapter;
import com.melvetia.music.player.animation.AnimationListener;
import com.melvetia.music.player.animation.AnimationUtils;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.customviews.TimeLine;
import com.melvetia.music.player.helpers.ColorHelper;
import com.melvetia.music.player.utils.PermissionUtils;
import com.melvetia.music.player.utils.Utils;

public class MenuFragment extends MyFragment implements View.OnClickListener{

	private ImageView btnPlay , btnPause, btnStop, btnNext, btnPrevious, btnDown, btnShuffle, btnRepeat;
	private TextView tvCurrentTime, tvDuration;
	private TimeLine timeLine;
	private ListView listView;
	private View listLt;
	private ImageView sort;
	private MusigObjectsAdapter adapter;
	private RelativeLayout mainLt;
	/**
	 * Read from the PLAY_PANEL_STATE preference in onCreateView; minimizePanel and maximizePanel
	 * save that preference but do not update this field.
	 */
	private int playerPanelState = SharedPrefUtils.PLAY_PANEL_STATE_MAXIMIZE;
	/**
	 * Set from the start of a touch scroll or fling until the list is idle; updateByMusicObject
	 * does not auto-scroll while it is true.
	 */
	private boolean isScrolling;
	/**
	 * Milliseconds a next or previous press must be held before the first seek step.
	 */
	private static final int TIME_START_LONG_SEEK = 1000;
	/**
	 * Starting gap in milliseconds between seek steps; longSeek shrinks it by 5 ms per step, down
	 * to 100 ms.
	 */
	private static final int TIME_BETWEEN_SEEK = 250;
	private View bottomLt;
	/**
	 * Time of the press being held, or 0 when none is held; every delayed seek check compares
	 * against it.
	 */
	private long seekPressedTime = 0;
	/**
	 * Seek steps run during the current hold, shared by next and previous; 0 at release means the
	 * press was a tap.
	 */
	int timesSeek = 0;
	/**
	 * Delay before the next longSeek step, recomputed on each step.
	 */
	private int timeBetweenSeek;

	public static MenuFragment newInstance() {
		MenuFragment f = new MenuFragment();
		return f;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout_ attributes from XML are not applied here;
		// the fragment machinery attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_start_menu, null);

		// Colors the whole tree before single views are looked up; the two time labels are
		// recolored below with textMain.
		ColorHelper.getInstance(mActivity).updateViewColors(view);

    	listLt = view.findViewById(R.id.list_lt);
    	mainLt = (RelativeLayout) view.findViewById(R.id.main_lt);
    	bottomLt = view.findViewById(R.id.bottom_lt);
    	
    	btnPlay = (ImageView) view.findViewById(R.id.play);
		btnPlay.setOnClickListener(this);
		
		btnPause = (ImageView) view.findViewById(R.id.pause);
		btnPause.setOnClickListener(this);
		btnStop = (ImageView) view.findViewById(R.id.stop);
		btnStop.setOnClickListener(this);
		btnPrevious = (ImageView) view.findViewById(R.id.previous);
		btnPrevious.setOnClickListener(this);
		btnNext = (ImageView) view.findViewById(R.id.next);
		btnNext.setOnClickListener(this);
		
		btnPlay.setImageResource(R.drawable.play);
		btnPause.setImageResource(R.drawable.pause);
		btnStop.setImageResource(R.drawable.stop);
		btnPrevious.setImageResource(R.drawable.previous);
		btnNext.setImageResource(R.drawable.next);
		
		sort = (ImageView) view.findViewById(R.id.sort);
		sort.setOnClickListener(this);
		
		btnDown = (ImageView) view.findViewById(R.id.down);
		btnDown.setOnClickListener(this);
		
		btnRepeat = (ImageView) view.findViewById(R.id.repeat);
		btnRepeat.setOnClickListener(this);
		btnShuffle = (ImageView) view.findViewById(R.id.shuffle);
		btnShuffle.setOnClickListener(this);
		btnShuffle.setImageResource(R.drawable.shuffle);
		// Both refresh calls need btnRepeat and btnShuffle assigned above; they set icon and alpha
		// from the saved preferences.
		refreshRepeatBtn();
		refreshShuffleBtn();
		
		
		tvCurrentTime = (TextView) view.findViewById(R.id.current_time);
		tvDuration = (TextView) view.findViewById(R.id.duration);
		tvCurrentTime.setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));
		tvDuration.setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));
		
		timeLine = (TimeLine) view.findViewById(R.id.time_line);
		timeLine.setMainActivity(mActivity);
		
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new MusigObjectsAdapter(mActivity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MusicObject musicObject = (MusicObject) parent.getItemAtPosition(position);
				mActivity.sendCurrentMusicObject(musicObject);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scroll and fling both count as scrolling, and only SCROLL_STATE_IDLE
				// clears it, so automatic scrolling waits until the user's motion has fully
				// stopped.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == SCROLL_STATE_FLING) {
					isScrolling = true;
				} else if (scrollState == SCROLL_STATE_IDLE) {
					isScrolling = false;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		adapter.setData(DataStorage.getInstance().getMusicObjects());
		
		// Returning true consumes every event, so the normal click never fires by itself; it is
		// replayed at ACTION_UP only if no seek step ran. E.g. a 300 ms tap releases first and
		// sets seekPressedTime to 0, the posted check then fails, timesSeek stays 0 and
		// performClick runs onClick.
		btnNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The runnable captures the local copy; release, cancel or a newer press
					// overwrite the field, which makes the later comparison fail.
					final long pressedTime = seekPressedTime = System.currentTimeMillis();
					// Reset per press, so a tap after an earlier hold still reaches performClick.
					timesSeek = 0;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// Only the press that posted it starts a seek.
							if (seekPressedTime == pressedTime) {
								longSeek(1);
							}
						}
					}, TIME_START_LONG_SEEK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Zeroing stops both the pending start check and any running longSeek loop.
					seekPressedTime = 0;
                    if (timesSeek == 0){
                        v.performClick();
                    }
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture stops seeking but never replays the click.
					seekPressedTime = 0;
				}
				return true;
			}
		});
		// Same handling as next, seeking with direction -1.
		btnPrevious.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final long pressedTime = seekPressedTime = System.currentTimeMillis();
					timesSeek = 0;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// Only the press that posted it starts a seek.
							if (seekPressedTime == pressedTime) {
								longSeek(-1);
							}
						}
					}, TIME_START_LONG_SEEK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					seekPressedTime = 0;
                    if (timesSeek == 0){
                        v.performClick();
                    }
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					seekPressedTime = 0;
				}
				return true;
			}
		});
		
		// PLAY_PANEL_STATE_MINIMIZE means the panel was minimized. Any other value, including the
		// default PLAY_PANEL_STATE_MAXIMIZE, keeps the inflated layout.
		playerPanelState = SharedPrefUtils.getPreferenceInt("PLAY_PANEL_STATE", SharedPrefUtils.PLAY_PANEL_STATE_MAXIMIZE, mActivity);
		refreshByPlayerPanelState();
		
		return view;
    }
	
	private void refreshByPlayerPanelState() {
		if (playerPanelState != SharedPrefUtils.PLAY_PANEL_STATE_MAXIMIZE &&
				playerPanelState == SharedPrefUtils.PLAY_PANEL_STATE_MINIMIZE) {
			// Applies the minimized layout at once, without animation, by pushing mainLt's bottom
			// edge down by player_panel_height.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLt.getLayoutParams();
			params.bottomMargin = (-1) *
					getResources().getDimensionPixelSize(R.dimen.player_panel_height);
			mainLt.requestLayout();
		}
	}
	
	/**
	 * One step of a held seek. It reposts itself until ACTION_UP or ACTION_CANCEL sets seekPressedTime
	 * to 0.
	 * signCoef 1 seeks forward and -1 seeks back.
	 */
	private void longSeek(final int signCoef) {
		// Stops once seekPressedTime is 0; while the same press is held, more than
		// TIME_START_LONG_SEEK has already passed, so the elapsed check holds.
		if (seekPressedTime != 0 &&
				(System.currentTimeMillis() - seekPressedTime) >= TIME_BETWEEN_SEEK) {
			timesSeek++;
			// Amount grows by 5 every five steps through integer division. Steps 1 to 4 send 5,
			// steps 5 to 9 send 10, steps 10 to 14 send 15, each signed by signCoef.
			mActivity.sendSeekFor(signCoef * (int)(Math.floor(timesSeek / 5) * 5 + 5));
			// Gap shrinks 5 ms per step, e.g. 245 ms after step 1 and 150 ms after step 20. From
			// step 30 on it is held at 100 ms, which is 250 / 2.5.
			timeBetweenSeek = TIME_BETWEEN_SEEK - timesSeek * 5;
			if (timeBetweenSeek < (TIME_BETWEEN_SEEK/2.5)) {
				timeBetweenSeek = (int) (TIME_BETWEEN_SEEK/2.5);
			}
			// Each step posts the next, so the loop lasts only while the checks above keep
			// passing.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					longSeek(signCoef);
				}
			}, timeBetweenSeek);
		}
	}
	
	public void onClick(View v) {
		// Checked on every click. Without permission, the four playback buttons only open the
		// app's permission settings and return. If openAppPermissionsSettings returns false,
		// checkPermission is called again with true. Other buttons work either way.
		boolean allowReadStorage = PermissionUtils.checkPermission((MainActivity)getActivity(),
				Manifest.permission.READ_EXTERNAL_STORAGE, false);
		if (!allowReadStorage) {
			switch (v.getId()) {
			case R.id.play:
			case R.id.pause:
			case R.id.next:
			case R.id.previous:
	            if (!getMainActivity().openAppPermissionsSettings()) PermissionUtils.checkPermission((MainActivity)getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE, true);
				return;
			default:
				break;
			}
		}
		
		switch (v.getId()) {
		case R.id.play:
			onPlayClick();
			break;
		case R.id.pause:
			onPauseClick();
			break;
		case R.id.next:
			onNextClick();
			break;
		case R.id.previous:
			onPreviousClick();
			break;
		case R.id.down:
			// Moves the full panel down, starts the activity's bottom-down animation and fades the
			// bottom player in from alpha 0 to 1.
			minimizePanel();
			getMainActivity().startBottomDownAnimation();
			getMainActivity().ltBottomPlayer.setVisibility(View.VISIBLE);
			getMainActivity().ltBottomPlayer.startAnimation(AnimationUtils.
					getAlphaAnimation(0f, 1f, 100, 100, null));
			break;
		case R.id.sort:
			Utils.showSortingDialog(getMainActivity(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Storage is reloaded first, so onListLoaded refills the adapter from the
					// reloaded data.
					Utils.refreshDataStorageMusicObjects(MyApplication.getInstance());
					onListLoaded();
					// The player takes the new order, and the playing song's row is looked up again.
					getMainActivity().updateServiceMusic();
					adapter.setCurrentMusicObject(null);
					getMainActivity().getState();
				}
			});
			break;
		case R.id.repeat:
			// Cycles REPEAT_ALL to REPEAT_ONE to REPEAT_OFF and back to REPEAT_ALL; a stored value
			// matching none of the three is left unchanged.
			int repeat = SharedPrefUtils.getPreferenceInt("PLAYLIST_REPEAT", mActivity);
			if (repeat == SharedPrefUtils.REPEAT_ALL) {
				SharedPrefUtils.savePreferenceInt("PLAYLIST_REPEAT", SharedPrefUtils.REPEAT_ONE, mActivity);
			} else if (repeat == SharedPrefUtils.REPEAT_ONE) {
				SharedPrefUtils.savePreferenceInt("PLAYLIST_REPEAT", SharedPrefUtils.REPEAT_OFF, mActivity);
			} else if (repeat == SharedPrefUtils.REPEAT_OFF) {
				SharedPrefUtils.savePreferenceInt("PLAYLIST_REPEAT", SharedPrefUtils.REPEAT_ALL, mActivity);
			}
			refreshRepeatBtn();
			break;
		case R.id.shuffle:
			// Toggles between SHUFFLE_ON and SHUFFLE_OFF; any other stored value is kept and the
			// icon stays as it was.
			int shuffle = SharedPrefUtils.getPreferenceInt("PLAYLIST_SHUFFLE", mActivity);
			if (shuffle == SharedPrefUtils.SHUFFLE_ON) {
				SharedPrefUtils.savePreferenceInt("PLAYLIST_SHUFFLE", SharedPrefUtils.SHUFFLE_OFF, mActivity);
			} else if (shuffle == SharedPrefUtils.SHUFFLE_OFF) {
				SharedPrefUtils.savePreferenceInt("PLAYLIST_SHUFFLE", SharedPrefUtils.SHUFFLE_ON, mActivity);
			}
			refreshShuffleBtn();
			break;
		case R.id.stop:
			onStopClick();
			break;
		default:
			break;
		} 
	}
	/**
	 * Pause and stop switch to the play button at once, and play, next and previous to the pause
	 * button, without waiting on the player; updateByPlaingState can overwrite either later.
	 */
	private void onPauseClick() {
		mActivity.pause();
        showPlayBtn();
	}
	private void onStopClick(){
		mActivity.stop();
        showPlayBtn();
	}
	private void onPlayClick(){
		mActivity.play();
        showPauseBtn();
	}
	private void onPreviousClick(){
		mActivity.previous();
        showPauseBtn();
	}	
	private void onNextClick(){
		mActivity.next();
        showPauseBtn();
	}

    private void showPlayBtn(){
        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.INVISIBLE);
    }
    private void showPauseBtn(){
        btnPlay.setVisibility(View.INVISIBLE);
        btnPause.setVisibility(View.VISIBLE);
    }

	/**
	 * The adapter reports whether the current object changed; only then may the list scroll.
	 */
	public void updateByMusicObject(MusicObject musicObject) {
		boolean changed = adapter.setCurrentMusicObject(musicObject);
		// No scrolling while the user scrolls or presses the list, so their position is not taken
		// from them.
		if (changed == true && isScrolling == false &&
				listView.isPressed() == false) {
			int firstPosition = listView.getFirstVisiblePosition();
			int lastPosition = listView.getLastVisiblePosition();
			int selected = adapter.getSelectedPosition();
			// A selection at or past the last visible row, or before the first, is brought into
			// view. It jumps if more than 20 rows away and scrolls smoothly otherwise. E.g. with
			// rows 10 to 18 visible, 50 jumps, 25 scrolls and 12 needs nothing.
			if (selected >= lastPosition) {
				if (Math.abs(lastPosition - selected) > 20) {
					listView.setSelection(selected);
				} else {
					listView.smoothScrollToPosition(selected);
				}
			} else if (selected < firstPosition) {
				if (Math.abs(firstPosition - selected) > 20) {
					listView.setSelection(selected);
				} else {
					listView.smoothScrollToPosition(selected);
				}
			}
		}
	}
	
	public void onResume() {
		super.onResume();
		refreshFields();
	};
	
	public void onStart() {
		super.onStart();
	};
	
	
	public void updateByPlaingState(boolean isPlaing) {
		btnPlay.setVisibility(isPlaing ? View.INVISIBLE : View.VISIBLE);
		// When not playing, pause becomes GONE here but only INVISIBLE in showPlayBtn.
		btnPause.setVisibility(isPlaing ? View.VISIBLE : View.GONE);
	}

	public void updateByPlayState(int currentPosition, int duration) {
		// Labels and timeline get the same raw values on each update, so they stay in step.
		tvCurrentTime.setText(Utils.getTimeForDisplay(currentPosition));
		tvDuration.setText(Utils.getTimeForDisplay(duration));
		timeLine.setTimes(currentPosition, duration);
	}
	
	public void onPause() {
		// Saves the first visible row and its top offset relative to the list padding, so
		// refreshFields can restore the exact scroll spot; with no children the offset is minus
		// the top padding.
		int currentIndex = listView.getFirstVisiblePosition();
		int top;
		View v = listView.getChildAt(0);
		top = (v == null) ? (0 - listView.getPaddingTop()) :
				(v.getTop() - listView.getPaddingTop());
		
		SharedPrefUtils.savePreferenceInt("FIRST_VIS_ITEM_POS",currentIndex, mActivity);
		SharedPrefUtils.savePreferenceInt("FIRST_VIS_ITEM_TOP", top, mActivity);
		
		super.onPause();
	};
	
public void refreshFields(){
	final int firstVisiblePosition = SharedPrefUtils.getPreferenceInt("FIRST_VIS_ITEM_POS", mActivity);
	final int top = SharedPrefUtils.getPreferenceInt("FIRST_VIS_ITEM_TOP", mActivity);
	
		// Skipped when the saved row is past the list, e.g. a saved 40 with 30 songs loaded.
		if (firstVisiblePosition < adapter.getCount()) { 
		// Kept invisible until the posted runnable applies the position after the pending layout,
		// so the top of the list is not drawn first.
		listView.setVisibility(View.INVISIBLE);
		listView.post( new Runnable() {
			public void run() {
				listView.setSelectionFromTop(firstVisiblePosition, top);
				listView.setVisibility(View.VISIBLE);
			}
		});
		}
	
	
}
	
	/**
	 * REPEAT_ALL shows repeat at full alpha, REPEAT_ONE shows repeat_one, and REPEAT_OFF shows it
	 * dimmed.
	 */
	private void refreshRepeatBtn() {
		int repeat = SharedPrefUtils.getPreferenceInt("PLAYLIST_REPEAT", mActivity);
		if (repeat == SharedPrefUtils.REPEAT_ALL) {
			btnRepeat.setImageResource(R.drawable.repeat);
			// Uses the float alpha setter from API 12 on and the 0 to 255 int setter below it; 85
			// of 255 is a third, matching 0.33f. An unknown stored value leaves icon and alpha as
			// they were.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				btnRepeat.setAlpha(1f);
	        } else {
				btnRepeat.setAlpha(255);
	        }
		} else if (repeat == SharedPrefUtils.REPEAT_ONE) {
			btnRepeat.setImageResource(R.drawable.repeat_one);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				btnRepeat.setAlpha(1f);
	        } else {
				btnRepeat.setAlpha(255);
	        }
		} else if (repeat == SharedPrefUtils.REPEAT_OFF) {
			btnRepeat.setImageResource(R.drawable.repeat);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				btnRepeat.setAlpha(0.33f);
	        } else {
				btnRepeat.setAlpha(85);
	        }
		}
	}
	
	/**
	 * SHUFFLE_ON draws shuffle at full alpha and SHUFFLE_OFF draws it dimmed.
	 */
	private void refreshShuffleBtn() {
		int shuffle = SharedPrefUtils.getPreferenceInt("PLAYLIST_SHUFFLE", mActivity);
		if (shuffle == SharedPrefUtils.SHUFFLE_ON) {
			// Same alpha scheme as refreshRepeatBtn; shuffle's icon itself is set once in
			// onCreateView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				btnShuffle.setAlpha(1f);
	        } else {
	        	btnShuffle.setAlpha(255);
	        }
		} else if (shuffle == SharedPrefUtils.SHUFFLE_OFF) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				btnShuffle.setAlpha(0.33f);
	        } else {
	        	btnShuffle.setAlpha(85);
	        }
		}
	}
	
	public void minimizePanel() {
		// Animates mainLt's bottom margin from 0 to minus bottomLt's height, then saves the
		// minimized state; playerPanelState is not changed.
		mainLt.startAnimation(AnimationUtils.
				getChangeBotRigMarginAnimation(mainLt, 0, 0, 0,
						(-1) * bottomLt.getHeight(), 0, 200, new AnimationListener() {}));
		SharedPrefUtils.savePreferenceInt("PLAY_PANEL_STATE", SharedPrefUtils.PLAY_PANEL_STATE_MINIMIZE, mActivity);
	}
	
	public void maximizePanel() {
		// Reverses minimizePanel. On end it sets bottomMargin to exactly 0, which also clears a
		// margin set by refreshByPlayerPanelState from player_panel_height.
		mainLt.startAnimation(AnimationUtils.
				getChangeBotRigMarginAnimation(mainLt, 0, 0, (-1) * bottomLt.getHeight(),
						0, 0, 200, new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLt.getLayoutParams();
						params.bottomMargin = 0;
						mainLt.requestLayout();
					}
				}));
		SharedPrefUtils.savePreferenceInt("PLAY_PANEL_STATE", SharedPrefUtils.PLAY_PANEL_STATE_MAXIMIZE, mActivity);
	}
	
	/**
	 * Refills the adapter from DataStorage; the sort callback calls it after reloading storage.
	 */
	public void onListLoaded() {
		super.onListLoaded();
		adapter.setData(DataStorage.getInstance().getMusicObjects());
	}
}
