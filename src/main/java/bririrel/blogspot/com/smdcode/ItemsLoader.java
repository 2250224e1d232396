/*
 * Reads a semicolon-separated text file, decoded as windows-1251, on a background thread and
 * returns its rows as Items inside an AsyncResult. The first line is kept apart through
 * setFirstRow. Each later line with one to six fields becomes an Items padded with empty strings,
 * and lines with more fields are dropped. Progress messages carrying the bytes counted and the
 * expected size go to a Handler given through setHandler. deliverResult caches the result,
 * onStartLoading redelivers it and reloads only when none exists or content changed, and
 * onStopLoading cancels a running load.
 */
package bririrel.blogspot.com.smdcode;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ItemsLoader extends AsyncTaskLoader<AsyncResult<List<Items>>> {
    /**
     * Remembers the last configuration and screen density so applyNewConfig can report whether
     * density, locale, UI mode or screen layout changed since its previous call.
     */
    public static class InterestingConfigChanges {
        final Configuration mLastConfiguration = new Configuration();
        int mLastDensity;
        
        boolean applyNewConfig(Resources res) {
            // updateFrom copies the new values into mLastConfiguration and returns a mask of the
            // changed fields; mLastDensity starts at 0, so the first call returns true for any
            // nonzero density.
            int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
            boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
            if (densityChanged || (configChanges&(ActivityInfo.CONFIG_LOCALE
                    |ActivityInfo.CONFIG_UI_MODE|ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                // Density is saved only when a change is reported, but the configuration was
                // already overwritten by updateFrom even when false is returned.
                mLastDensity = res.getDisplayMetrics().densityDpi;
                return true;
            }
            return false;
        }
    }


    public static final int MESSAGE_PROGRESS = 1;
    private Handler mHandler;
    private String mDBpath;
    private boolean mRunning;
    private int mBaseSize;
    /**
     * The last delivered result, which onStartLoading hands straight back instead of reading the
     * file again.
     */
    AsyncResult<List<Items>> result;
    @SuppressWarnings("unused")
	private boolean mPurchased;
    private int count_read_str;

	public boolean getRunning(){return mRunning;}
	
    /**
     * basesize is narrowed to int, so sizes above Integer.MAX_VALUE wrap; it is only forwarded as
     * arg2 of the progress messages.
     */
    public ItemsLoader(Context context, String dbpath, long basesize, boolean purchased) {
        super(context);
        mDBpath = dbpath;
        mRunning = false;
        mBaseSize = (int)basesize;
        mPurchased = purchased;  
    }

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
    
    @Override public AsyncResult<List<Items>> loadInBackground() {
        
    	// mRunning is cleared again on each exit: the normal return, the catch block and
    	// onStopLoading.
    	mRunning = true;
        // Each run fills its own object; the cached result is set only by deliverResult, so a run
        // cancelled by onStopLoading is started again by onStartLoading.
        AsyncResult<List<Items>> result = new AsyncResult<List<Items>>();
        
        List<Items> items = new ArrayList<Items>();
        
        File dbFile = new File(mDBpath);
        try {
            FileInputStream fstream = new FileInputStream(dbFile);
            count_read_str = 0;
            DataInputStream inputstream = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputstream, "windows-1251"));
            String strLine = br.readLine(); // read first string in file
            
            // add first string to result
            if(strLine != null) {
                // The first line becomes the first row only with exactly six fields; with any
                // other count it stays unset, and this line never goes into items.
                String[] fields = strLine.split(";");
                switch(fields.length){
                    case 6:
                        result.setFirstRow(new Items(fields[0],
	                                                fields[1], 
	                                                fields[2], 
	                                                fields[3], 
	                                                fields[4], 
	                                                fields[5]));
                        break;
                    default:
                        break;
                }
            }
            
            // read other strings of db file
            int line = 0;
            while ((strLine = br.readLine()) != null) {
                
            	line++;
            	
                // read columns
                String[] fields = strLine.split(";"); 
                
                // split drops trailing empty fields, so "A;B;;" yields two fields and becomes
                // Items("A", "B", "", "", "", ""); an empty line yields one empty field, and seven
                // or more fields fall to default and are skipped.
                switch(fields.length){
                    case 1:
                    	 // add all columns
                        items.add(new Items(fields[0], 
                                                    "", 
                                                    "", 
                                                    "", 
                                                    "", 
                                                    ""));
                        break;
                    case 2:
                    	 // add all columns
                        items.add(new Items(fields[0], 
                                                    fields[1], 
                                                    "", 
                                                    "", 
                                                    "", 
                                                    ""));
                        break;
                    case 3:
                        // add all columns
                        items.add(new Items(fields[0], 
                                                    fields[1], 
                                                    fields[2], 
                                                    "", 
                                                    "", 
                                                    ""));
                        break;
                    case 4:
                        // add all columns
                        items.add(new Items(fields[0], 
                                                    fields[1], 
                                                    fields[2], 
                                                    fields[3], 
                                                    "", 
                                                    ""));
                        break;
                    case 5: 
                        // add all columns
                        items.add(new Items(fields[0], 
                                                    fields[1], 
                                                    fields[2], 
                                                    fields[3], 
                                                    fields[4], 
                                                    ""));
                        break;
                    case 6:
                        // add all columns
                        items.add(new Items(fields[0], 
                                                    fields[1], 
                                                    fields[2], 
                                                    fields[3], 
                                                    fields[4], 
                                                    fields[5]));
                        break;
                    default:
                        // do nothing for other data
                    	  break;
               	}
                
                // Counts bytes in the platform default charset and without line terminators, so
                // the final total can differ from the file size passed as basesize.
                count_read_str += strLine.getBytes().length;
                // send message
                if ((count_read_str % 100 * 1024) == 0) 
                if(mHandler != null) {
	                final Message msg = new Message();
	                msg.what = MESSAGE_PROGRESS;
	                msg.arg1 = count_read_str;
	                msg.arg2 = mBaseSize;
	                mHandler.sendMessage(msg);
			        }
            } // end while
            
            br.close();
            inputstream.close();
            
        } catch (Exception e) {
            result.setResult(-1);
            mRunning = false;
            return result;
        }
        
        // send last count_read_str
        final Message msg = new Message();
        msg.what = MESSAGE_PROGRESS;
        msg.arg1 = count_read_str;
        msg.arg2 = mBaseSize;
        // openDb hands over the handler only after the load has started, so a small file may
        // finish before it arrives.
        if(mHandler != null)
            mHandler.sendMessage(msg);
        
        result.setData(items);
        mRunning = false;
        return result;
    }
    
    /**
     * Results arriving after a reset are dropped; otherwise the result is cached even while
     * stopped and passed on only when the loader is started.
     */
    @Override public void deliverResult(AsyncResult<List<Items>> data) { 
    	if (isReset()) {
            return;
        }
    	result = data;
        
	    if (isStarted()) {
	    	super.deliverResult(data);
        }
    }
    
    @Override protected void onStartLoading() { 
	    if (result != null) {
	    	deliverResult(result);
	    }
	    
	    // takeContentChanged also clears the pending-change flag, so one content change causes at
	    // most one reload.
	    if (takeContentChanged() || result == null) {
	        forceLoad();
	    }
	}
	
	/**
	 * mRunning is cleared here at once, even if a background read has not yet returned.
	 */
	@Override protected void onStopLoading() {
	    cancelLoad();
	    mRunning = false;
	}
	
	/**
	 * Stops any running load after the base reset; deliverResult ignores whatever arrives while
	 * reset.
	 */
	@Override protected void onReset() {
	    super.onReset();
	    onStopLoading();
	}
	
	/**
	 * Same int narrowing as in the constructor; it affects only progress messages sent after this
	 * call.
	 */
	public void setBaseSize(long basesize) {
		mBaseSize = (int)basesize;	
	}
}
