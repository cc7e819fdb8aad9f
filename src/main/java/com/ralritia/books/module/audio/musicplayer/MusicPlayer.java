/*
 * Keeps playback state in one shared instance: the play list, the current track and the paused and
 * started flags. Every playback command goes to MusicService as an intent carrying an int code
 * under MusicServiceCMD, while position, duration and playing state are read straight from the
 * service object that MainApplication holds. Track changes go through playAndLoad, which first
 * sets the current track, pushing new metadata to the service and posting UpdateMusicInfoEvent,
 * and then sends the play command with the track's attach URL. Next and previous are found from
 * the current track's position in the list. As a broadcast receiver it maps pause, play, previous,
 * next and exit actions onto the same methods.
 */
package com.ralritia.books.module.audio.musicplayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ralritia.books.Event.FoatWinEvent;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.bean.ContainAudioData;
import com.ralritia.books.module.audio.event.UpdateMusicInfoEvent;
import com.ralritia.books.module.audio.service.MusicService;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MusicPlayer extends BroadcastReceiver {
    private static final String TAG = "MusicPlayer";
	/**
	 * Set only by play and not cleared here, not even by stop or release.
	 */
	private boolean started = false;
	/**
	 * Mirrors the last command sent rather than the service's real state: pause sets it, while
	 * start, release and playAlbum clear it.
	 */
	private boolean isPaused = false;
	private String mBroadcastId = "";
	private ContainAudioData mCurrentMusicInfo;
    private ArrayList<ContainAudioData> mPlayList;
    public enum MusicPlayerMode {
        MusicPlayerMode_Sequence,
        MusicPlayerMode_Loop,       // 单曲循环
        MusicPlayerMode_LoopList,
        MusicPlayerMode_Random
    }

    public enum MusicPlayerType{
        MusicPlayerType_Album,
        MusicPlayerType_Broadcast,
        MusicPlayerType_List,
        MusicPlayerType_Music
    }

    /**
     * Only stored and returned here; playNext and playPrevious do not read it.
     */
    private MusicPlayerMode mPlayerMode = MusicPlayerMode.MusicPlayerMode_Sequence;
    private MusicPlayerType mPlayerType = MusicPlayerType.MusicPlayerType_Album;
	
	private OnPlayListChangedListener mPlayListChangedListener;
	private boolean isPassivePause = false;
    public static interface OnPlayListChangedListener {
        public void onPlayListChanged(ArrayList<ContainAudioData> playList);
    }

	public boolean isPaused() {
		return this.isPaused;
	}

	public boolean isStarted() {
		return this.started;
	}
	public boolean isPassivePause() {
		return isPassivePause;
	}

	public void setPassivePause(boolean passivePause) {
		isPassivePause = passivePause;
	}

	/**
	 * The holder class is initialised on the first getInstance call, and class initialisation runs
	 * once even with several threads, so every caller gets the same instance.
	 */
	private static class FlacPlayerHolder {
        private static final MusicPlayer INSTANCE = new MusicPlayer();
    }

    private MusicPlayer() {
    }

    public static final MusicPlayer getInstance() {
        return FlacPlayerHolder.INSTANCE;
    }

	public MusicPlayerType getPlayerType() {
		return mPlayerType;
	}

	public void setPlayerType(MusicPlayerType mPlayerType) {
		this.mPlayerType = mPlayerType;
	}

    public ContainAudioData getCurMusicInfo() {
        return this.mCurrentMusicInfo;
    }

    public void setCurMusicInfo(ContainAudioData musicInfo) {
        // the service is only told about the track when it actually changes
        if(null != mCurrentMusicInfo && mCurrentMusicInfo.equals(musicInfo)) {
            this.mCurrentMusicInfo = musicInfo;
        } else {
            this.mCurrentMusicInfo = musicInfo;
            update(musicInfo);
        }

        // Posted on every call, even when the track is unchanged; the index is -1 when there is no
        // list or the track is not in it.
        EventBus.getDefault().post(new UpdateMusicInfoEvent(getCurrentIndex()));
    }

    public void changeAudioType(int audioType, boolean bUser) {
    }

    public boolean isMusicAvailable() {
        return this.mCurrentMusicInfo != null;
    }

    public ArrayList<ContainAudioData> getPlayList() {
        return mPlayList;
    }

    /**
     * The caller's list object itself is kept and handed to the listener, so release and the exit
     * action clearing it empty the caller's list as well.
     */
    public void setPlayList(ArrayList<ContainAudioData> mPlayList) {
        this.mPlayList = mPlayList;
        if(null != mPlayListChangedListener) {
            mPlayListChangedListener.onPlayListChanged(getPlayList());
        }
    }

	/**
	 * From Android 8.0 a background app must use startForegroundService, and the service then has
	 * to call startForeground within a few seconds; each command below arrives through here as a
	 * new start request.
	 */
	private void startService(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			MainApplication.getContext().startForegroundService(intent);
		} else {
			MainApplication.getContext().startService(intent);
		}
	}
    public void init() {
        Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
		startService(intent);
    }

    /**
     * Stops the service outright without sending the stop command first; started keeps its value.
     */
    public void release() {
        mCurrentMusicInfo = null;
        if (null != mPlayList) {
            mPlayList.clear();
        }
        Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
        MainApplication.getContext().stopService(intent);
        this.isPaused = false;
    }

    public void play(String url) {
        Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
        intent.putExtra("MusicServiceCMD", 101);
        intent.putExtra("MusicServiceUrl", url);
		startService(intent);
		this.started = true;
	}

    public void update(ContainAudioData musicInfo) {
        if (null != musicInfo) {
            Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
            intent.putExtra("MusicServiceCMD", 106);
            intent.putExtra("MUSIC_SERVICE_MUSIC_NAME", musicInfo.getTitle());
            intent.putExtra("MUSIC_SERVICE_MUSIC_ARTIST", musicInfo.getAuthor());
            intent.putExtra("MUSIC_SERVICE_MUSIC_IMAGE", musicInfo.getAlbumImg());
            startService(intent);
        }
	}

    public void start() {
        Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
        intent.putExtra("MusicServiceCMD", 103);
        startService(intent);
        this.isPaused = false;
    }

    public void clearNotify() {
        Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
        intent.putExtra("MusicServiceCMD", 107);
        startService(intent);
	}

	public void pause() {
        Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
        intent.putExtra("MusicServiceCMD", 102);
        startService(intent);
        this.isPaused = true;
	}

    public void seek(int timeInMsec) {
        Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
        intent.putExtra("MusicServiceCMD", 104);
        intent.putExtra("MusicServiceSeekPosition", timeInMsec);
        startService(intent);
	}

	public void stop() {
        Intent intent = new Intent(MainApplication.getContext().getApplicationContext(), MusicService.class);
        intent.putExtra("MusicServiceCMD", 105);
        startService(intent);
	}

	/**
	 * Returns 0 when no service instance is registered with the application, which looks the same
	 * as a position at the very start.
	 */
	public int getCurrentPosition() {
		MusicService service = ((MainApplication)MainApplication.getContext()).getMusicService();
		if (service != null)
			return service.getCurrentPosition();
		else
			return 0;
	}

	public int getDuration() {
        MusicService service = ((MainApplication) MainApplication.getContext()).getMusicService();
		if (service != null)
			return service.getDuration();
		else
			return 0;
	}

	public boolean isPlaying() {
        MusicService service = ((MainApplication) MainApplication.getContext()).getMusicService();
		if (service != null) {
			return service.isPlaying();
		} else {
			return false;
		}
	}

    public void playNext() {
        // hasNext keeps the index between 0 and size minus 2, so get(currentIndex + 1) stays in
        // range; with three tracks and the current one at index 2 nothing happens, as there is no
        // wrap-around.
        if (hasNext()) {
            int currentIndex = getCurrentIndex();
            if (currentIndex >= 0) {
                ContainAudioData musicInfo = getPlayList().get(currentIndex + 1);
                if (musicInfo != null) {
                    playAndLoad(musicInfo);
                }
            }
        }
    }

	public void playPrevious() {
		// hasPrevious requires an index above 0, so a track at index 0 or one missing from the
		// list (-1) does nothing.
		if (hasPrevious()) {
			int currentIndex = getCurrentIndex();
			if (currentIndex >= 0) {
                ContainAudioData musicInfo = getPlayList().get(currentIndex - 1);
				if (musicInfo != null) {
					playAndLoad(musicInfo);
				}
			}
		}
	}

    private void playAndLoad(ContainAudioData musicInfo) {
        if (musicInfo == null) {
            Log.e(TAG, "playAndLoad failed, musicInfo is null");
        }
        // The current track is set before playing so that, when it changed, the metadata command
        // reaches the service ahead of the play command, and doPlay reads the URL from it.
        setCurMusicInfo(musicInfo);
        doPlay(mCurrentMusicInfo.getAttachUrl());
    }

    private void doPlay(String path) {
        play(path);
    }

    public void playAlbum(ArrayList<ContainAudioData> playList, int position) {
        // position must lie in 0 to size minus 1, or get throws IndexOutOfBoundsException; a null
        // or empty list is ignored.
        if (playList != null && playList.size() > 0) {
            this.isPaused = false;
            // The list is set before playAndLoad so that the index in the posted event is looked
            // up in the new list.
            setPlayList(playList);
            playAndLoad(playList.get(position));
        }
	}

    public void changeMusic(ContainAudioData musicInfo) {
        // The play list is left as it is, so a track not in it gets index -1 and disables next and
        // previous.
        if (musicInfo != null) {
            playAndLoad(musicInfo);
        }
	}

	public boolean hasNext() {
        boolean hasNext = false;
        if (null != getPlayList() && null != mCurrentMusicInfo) {
            int index = getCurrentIndex();
			if (index >= 0 && index < (getPlayList().size() - 1)) {
				hasNext = true;
			}
		}
		return hasNext;
	}

	public boolean hasPrevious() {
		boolean hasPrevious = false;
        if (null != getPlayList() && null != mCurrentMusicInfo) {
            int index = getCurrentIndex();
			if (index > 0) {
				hasPrevious = true;
			}
		}
		return hasPrevious;
	}

	public void setPlayerMode(MusicPlayerMode mPlayerMode) {
		this.mPlayerMode = mPlayerMode;
	}

	public MusicPlayerMode getPlayerMode() {
		return mPlayerMode;
	}

	public int getCurrentIndex() {
        // indexOf matches with ContainAudioData.equals and returns the first hit: with a list A,
        // B, A and the second A playing, the index is 0, so playNext plays B again.
        int index = -1;
        if (null != getPlayList() && getPlayList().size() > 0) {
            index = getPlayList().indexOf(mCurrentMusicInfo);
		}
		return index;
	}

    public void setPlayListChangedListener(OnPlayListChangedListener playListChangedListener) {
        this.mPlayListChangedListener = playListChangedListener;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        // The four playback actions are compared ignoring case and the exit action exactly.
        String ACTION = intent.getAction();
        //暂停
        if (ACTION.equalsIgnoreCase("INTENT_ACTION_PAUSE")) {
            pause();
        }
        //播放
        if (ACTION.equalsIgnoreCase("INTENT_ACTION_PLAY")) {
            start();
        }
        //上一首
        if (ACTION.equalsIgnoreCase("INTENT_ACTION_PREV")) {
            playPrevious();
        }
        //下一首
        if (ACTION.equalsIgnoreCase("INTENT_ACTION_NEXT")) {
            playNext();
        }
	    //退出
		if (ACTION.equals("cardream.intent.action.EXIT")) {
            // Exit clears the notification, the list and the current track, but leaves the service
            // running and isPaused as it was.
            clearNotify();
            // changeMusic plays a track without ever setting a list
            if (null != mPlayList) {
                mPlayList.clear();
            }
            mCurrentMusicInfo = null;
            EventBus.getDefault().post(new FoatWinEvent(true));
			//收起状态栏
            collapseStatusBar(MainApplication.getContext());
		}
	}
	/**
	 * WrongConstant is suppressed because "statusbar" is not one of the Context service name
	 * constants; the collapse method is found by reflection, named collapse up to API 16 and
	 * collapsePanels after.
	 */
	@SuppressLint("WrongConstant")
	public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
