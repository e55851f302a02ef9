/*
 * Keeps one shared, byte-limited LRU cache of paragraph bitmaps and fills it on a background timer
 * once scrolling has settled. ParagraphsNode.updateViewRange calls loadCache with the scroll
 * offset and visible index range. internalLoadCache stores these and flags the timer WAIT. After
 * the delay, the timer task renders the visible paragraphs first, then works outward above and
 * below until a byte budget is passed. The timer's status field hands requests between the UI
 * thread and the timer thread: WAIT restarts a pass with the newest range, and CANCEL ends it and
 * discards the timer. Creating or discarding a timer is guarded by lock.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Bitmap;
import android.util.Log;

import com.elnovex.pennable.enote.content.EnoteException;

import java.util.Map;
import java.util.Timer;

public class ParagraphsCache{
	private static final String TAG = "ParagraphsCache";

	/**
	 * Sizes are in bytes because sizeOf below returns Bitmap.getByteCount. This is 30*1024*1024*4
	 * = 125,829,120 bytes.
	 */
	private static final int MAX_CACHE_SIZE = 30 * 1024 * 1024 *4;
	/**
	 * Budget for one fill pass, 83,886,080 bytes, checked only in cacheAround. It is below
	 * MAX_CACHE_SIZE, so one pass's bitmaps fit in the cache. Because the check comes before each
	 * up/down step, a pass can overshoot by up to two bitmaps.
	 */
	private static final int CACHE_SIZE_LIMIT = 20 * 1024 * 1024 *4;
	private static final int NO_INDEX = -1;
	
	/**
	 * The single shared cache. The static loadCache and removeCache do nothing while it is null.
	 */
	private static ParagraphsCache instance = null;
	
	private ParagraphsNode paragraphs;
	private LruCache<ParagraphNode, Bitmap> cache;
	private CreateCacheTimer timer;
	
	/**
	 * READY: idle or about to start. WAIT: a newer range arrived, so sleep and restart. RUNNING: a
	 * pass is filling. CANCEL: stop and drop the timer. The UI thread and the timer thread both
	 * write it.
	 */
	private enum STATUS{
		READY,
		RUNNING,
		WAIT,
		CANCEL,
	}
	
	/**
	 * Flags the old instance's timer CANCEL first, so it stops filling a cache nobody can reach.
	 */
	public static ParagraphsCache newInstance(ParagraphsNode paragraphs){
		if(instance != null){
			instance.stopCreateCache();
		}
		instance = new ParagraphsCache(paragraphs);
		return instance;
	}

	public static ParagraphsCache getInstance(){
		return instance;
	}

	public static void setNull(){
		instance = null;
	}

	private ParagraphsCache(ParagraphsNode paragraphs) {
		this.paragraphs = paragraphs;
		cache = new LruCache<ParagraphNode, Bitmap>(MAX_CACHE_SIZE);
	}

	
	private boolean enabled = true;
	private float lastOffset = -1;
	private int viewStart = NO_INDEX;
	private int viewEnd = NO_INDEX;
	
	/**
	 * A zero paragraphs mode turns background filling off. A call with an unchanged offset is
	 * ignored, so repaints without scrolling don't restart a pass. lastOffset starts at -1, so a
	 * first call at offset 0 still goes through.
	 */
	public void internalLoadCache(float offset, int viewStart, int viewEnd) {
		
		if(!enabled){
			return;
		}
		
		if(paragraphs.getMode() == 0){
			
			stopCreateCache();
			return;
		}
		
		if(!isOffsetChanged(offset)){
			return;
		}

		lastOffset = offset;
		this.viewStart = viewStart;
		this.viewEnd = viewEnd;
		
		// A new timer is created when none exists or the current one is cancelling; the check and
		// the WAIT below are made under the lock, so a finishing run cannot drop them.
		synchronized (lock) {
			if (timer == null || timer.state == STATUS.CANCEL) {
				
				timer = new CreateCacheTimer();
				timer.scheduleDelay();
				
			}
			// On a fresh timer, this makes the first run sleep once more: the run at 800 ms sees
			// WAIT, resets to READY, sleeps 800 ms, and renders at about 1600 ms. Each call inside
			// the delay sets WAIT again and pushes rendering back. On a running pass, the render
			// loops see the state is no longer RUNNING and stop after the current paragraph.
			timer.state = STATUS.WAIT;
		}
	}
	
	public static void loadCache(float offset,int viewStart,int viewEnd){
		if(instance != null)
			instance.internalLoadCache(offset, viewStart, viewEnd);
	}
	
	public static void removeCache(ParagraphNode p){
		if(instance != null)
			instance.cache.remove(p);
	}
	
	public Bitmap getCache(ParagraphNode paragraphNode) {
		return cache.get(paragraphNode);
	}
	
	public void clear() {
		cache.evictAll();
	}
	
	/**
	 * Guards the timer field and the final WAIT check, so a request from internalLoadCache can't
	 * slip in between the task's check and its cancellation.
	 */
	private final Integer lock = 1;
	/**
	 * Only sets a flag. A running pass stops after its current paragraph, and a scheduled run
	 * cancels the timer when it starts. The next internalLoadCache replaces a CANCEL timer.
	 */
	public void stopCreateCache() {
		if (timer != null) {
			timer.state = STATUS.CANCEL;
		}
		
	}
	
	/**
	 * Disabling also cancels any pass. While disabled, internalLoadCache returns before recording
	 * the offset or range.
	 */
	public void setEnable(boolean enable) {
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~setEnable "+enable);
		this.enabled = enable;
		if(!enable){
			stopCreateCache();
		}
	}
	
	public boolean isEnable(){
		return this.enabled ;
	}
	/**
	 * One Timer per fill sequence. Its single scheduled task never reschedules through schedule():
	 * it waits by sleeping on the timer thread and calling run again.
	 */
	private class CreateCacheTimer extends Timer {

		private static final long DELAY_MS = 800;
		
		private STATUS state = STATUS.READY;
		public void scheduleDelay() {
			state = STATUS.READY;
			schedule(task, DELAY_MS);

		}
		private TimerTask task = new TimerTask();
		/**
		 * Bytes of every bitmap touched in the current pass, including ones already cached. Reset
		 * at the start of each pass.
		 */
		private int paintedBytes;

		private class TimerTask extends java.util.TimerTask {

			@Override
			public void run() {
				
				if (state == STATUS.CANCEL) {
					cancel();
					return;
				}
				
				if (state == STATUS.WAIT) {
					state = STATUS.READY;
					sleepAndRerun(DELAY_MS);
					return;
				}
				
				// A run that finds a pass already in progress leaves it alone.
				if (state == STATUS.RUNNING) {
					return;
				}
				
				state = STATUS.RUNNING;
				
				// The range is copied once, so a concurrent internalLoadCache can't move the
				// bounds mid-pass. The newer range is picked up on the WAIT rerun.
				int viewStart = ParagraphsCache.this.viewStart;
				int viewEnd = ParagraphsCache.this.viewEnd;
				
				try {
					// Lookups go to this copy, so checking for existing bitmaps doesn't change LRU
					// recency in the live cache.
					Map<ParagraphNode, Bitmap> snapshot = cache.snapshot();
					
					paintedBytes = 0;
					if (!cacheRange(snapshot, viewStart, viewEnd)) {
						sleepAndRerun(DELAY_MS);
						return;
					}
					
					if (!cacheAround(snapshot, viewStart, viewEnd)) {
						sleepAndRerun(DELAY_MS);
					}
					
				} catch (EnoteException e) {
					Log.w(TAG, "[CreateCacheTimer] CreateShowingCache EnoteException!");
				} catch (StackOverflowError e) {
					Log.w(TAG, "[CreateCacheTimer] CreateShowingCache StackOverflowError!");
				}
				// If internalLoadCache set WAIT during the pass, sleep and rerun with the new
				// range. Otherwise the timer is cancelled and cleared, so the next request creates
				// a fresh one.
				synchronized (lock) {
					if (state != STATUS.WAIT) {
						state = STATUS.CANCEL;
						cancel();
						return;
					}
				}
				sleepAndRerun(DELAY_MS);
			}

			@Override
			public boolean cancel() {
				CreateCacheTimer.this.cancel();
				return true;
			}

			private void sleepAndRerun(long millis) {
				try {
					Thread.sleep(millis);
					run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			/**
			 * Both ends are inclusive. It returns false as soon as the state leaves RUNNING, which
			 * the caller treats as a request to sleep and rerun.
			 */
			private boolean cacheRange(Map<ParagraphNode, Bitmap> snapshot, int start, int end) throws EnoteException {
				for (int i = start; i <= end; i++) {
					paintedBytes += cacheParagraph(snapshot, i);
					if (state != STATUS.RUNNING) {
						return false;
					}
				}
				return true;
			}
			
			/**
			 * Alternates one paragraph above, then one below. Example: start 5, end 7, count 10
			 * renders 4, 8, 3, 9, 2 (j reaches 10, so down is done), then 1 and 0, then stops when
			 * i reaches -1. The byte budget is checked once per round, before both steps.
			 */
			private boolean cacheAround(Map<ParagraphNode, Bitmap> snapshot, int start, int end) throws EnoteException {
				boolean upDone = false;
				boolean downDone = false;
				
				int i = start;
				int j = end;
				while (!upDone || !downDone) {
					if (paintedBytes > CACHE_SIZE_LIMIT) {
						break;
					}
					
					if (!upDone) {
						i--;
						if (i < 0) {
							upDone = true;
						} else {
							paintedBytes += cacheParagraph(snapshot, i);
						}
						if (state != STATUS.RUNNING) {
							return false;
						}
					}
					
					if (!downDone) {
						j++;
						if (j >= paragraphs.count()) {
							downDone = true;
						} else {
							paintedBytes += cacheParagraph(snapshot, j);
						}
						if (state != STATUS.RUNNING) {
							return false;
						}
					}
				}
				return true;
			}
			
			/**
			 * Counts the bitmap's bytes whether it was already in the snapshot or newly drawn.
			 * Only new bitmaps are put into the cache. A null drawing cache or an out-of-range
			 * index counts 0.
			 */
			private int cacheParagraph(Map<ParagraphNode, Bitmap> snapshot, int index) throws EnoteException {
				try {
					ParagraphNode paragraphNode = (ParagraphNode) paragraphs.getParagraph(index);
					Bitmap bitmap = snapshot.get(paragraphNode);
					if (bitmap == null) {
						bitmap = paragraphNode.createDrawingCache();
						if (bitmap != null) {
							cache.put(paragraphNode, bitmap);
						}
					}
					if (bitmap == null) {
						return 0;
					}
					return bitmap.getByteCount();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				return 0;
			}
		}

		@Override
		public void cancel() {
			// purge removes the cancelled task from the timer's queue.
			super.cancel();
			super.purge();
			synchronized (lock) {
				// Only clears the field if it still points at this timer, so a newer timer created
				// meanwhile is kept.
				if (timer == this) {
					timer = null;
				}
			}
		}

	}
	/**
	 * Weighs entries by bitmap byte count, so the LruCache max size is a byte limit. A null value
	 * weighs 0.
	 */
	private class LruCache<K,V> extends android.util.LruCache<K, V>{

		public LruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(K key, V value) {
			if(value != null)
				return ((Bitmap)value).getByteCount() ;
			else
				return 0;
		}
		
	}

	private boolean isOffsetChanged(float offset) {
		// Exact float comparison: any change in offset, however small, counts.
		return (this.lastOffset != offset);
	}

}
