/*
 * Scans a list of Items on a background thread for a search term in one chosen field, starting at
 * position, and leaves the index of the match in position, or −1 when nothing matches. For each
 * mode it first looks for an exact match from the start index to the end, then, only if none was
 * found, for the first entry that begins with the term, starting from the same index. Every field
 * except Code is lowercased before comparing, so in those modes a match requires a lowercase term.
 * StopThread sets a volatile flag checked before each entry; a stopped scan does not send
 * MESSAGE_COMPLETE.
 */
package bririrel.blogspot.com.smdcode;

import android.os.Handler;

import java.util.List;

public class SearchcodeThread extends Thread {
    /**
     * Receives MESSAGE_COMPLETE when a scan ends without being stopped.
     */
    public Handler HandlerOfCaller;
    /**
     * Both input and output: the scan starts at this index and leaves the match here, or −1 on a
     * miss; −1 is reset to 0 on the next run, so a search after a miss restarts at the top.
     */
    public int position;

    private List<Items> mDatarow;
    /**
     * volatile so a StopThread call from another thread is seen by the loops, which test it before
     * each entry.
     */
    private volatile boolean mblnStop;
    /**
     * Moves from STATE_NOT_STARTED to STATE_RUNNING to STATE_DONE, and reaches STATE_DONE even
     * when the scan was stopped.
     */
    private byte mbytStatus = STATE_NOT_STARTED;
    public static final byte STATE_NOT_STARTED = 0;
    public static final byte STATE_RUNNING = 1;
    public static final byte STATE_DONE = 2;
   
    public static final int MESSAGE_COMPLETE = 10;
    public static final int MESSAGE_ERROR = 11;
    public static final int MESSAGE_PROGRESS = 12;
    public static final int MESSAGE_CANCEL = 13;

    private String mSearchTerm;

    public enum SearchMod {ByCode, ByName, ByManufacturer, ByBody, ByTsoklevka, ByParameters}

    private SearchMod mMod;

    public SearchcodeThread(Handler oHandler, String searchterm, SearchMod mod, List<Items> datarow) {
        HandlerOfCaller = oHandler;
        mDatarow = datarow;
        mSearchTerm = searchterm;
        mMod = mod;
        position = 0;
    }

    @Override
    public void run() {

        if (position == -1)
            position = 0;
        mblnStop = false;
        mbytStatus = STATE_RUNNING;

        // i is declared outside the switch so the end check after it can tell whether the last
        // loop ran off the list.
        int i = position;
        boolean exactFound = false;
        int size = mDatarow.size();

        // first look for an exact match, then for the first entry starting with the term
        switch (mMod) {
            case ByCode:
                for (; i < size; i++) {

                    if (mblnStop)
                        break;

                    if (mDatarow.get(i).Code.equals(mSearchTerm)) {
                        position = i;
                        exactFound = true;
                        break;
                    }
                }
                // The prefix pass restarts at position, which still holds the start index because
                // the exact pass found nothing. Example: with codes A1, B2, B20, start 0 and term
                // B2, the exact pass stops at index 1; with term B there is no exact match, and
                // the prefix pass also stops at index 1.
                if (!exactFound) {
                    for (i = position; i < size; i++) {
                        if (mblnStop)
                            break;
                        if (mDatarow.get(i).Code.startsWith(mSearchTerm)) {
                            position = i;
                            break;
                        }
                    }
                }
                break;

            case ByName:
                for (; i < size; i++) {
                    if (mblnStop)
                        break;
                    // Only the stored field is lowercased, so a term with capitals never matches
                    // in this mode or the ones below; ByCode compares Code with its case as is.
                    if (mDatarow.get(i).Name.toLowerCase().equals(mSearchTerm)) {
                        position = i;
                        exactFound = true;
                        break;
                    }
                }
                if (!exactFound) {
                    for (i = position; i < size; i++) {
                        if (mblnStop)
                            break;
                        if (mDatarow.get(i).Name.toLowerCase().startsWith(mSearchTerm)) {
                            position = i;
                            break;
                        }
                    }
                }
                break;

            case ByManufacturer:
                for (; i < size; i++) {
                    if (mblnStop)
                        break;
                    if (mDatarow.get(i).Manufacturer.toLowerCase().equals(mSearchTerm)) {
                        position = i;
                        exactFound = true;
                        break;
                    }
                }
                if (!exactFound) {
                    for (i = position; i < size; i++) {
                        if (mblnStop)
                            break;
                        if (mDatarow.get(i).Manufacturer.toLowerCase().startsWith(mSearchTerm)) {
                            position = i;
                            break;
                        }
                    }
                }
                break;

            case ByBody:
                for (; i < size; i++) {
                    if (mblnStop)
                        break;
                    if (mDatarow.get(i).Body.toLowerCase().equals(mSearchTerm)) {
                        position = i;
                        exactFound = true;
                        break;
                    }
                }
                if (!exactFound) {
                    for (i = position; i < size; i++) {
                        if (mblnStop)
                            break;
                        if (mDatarow.get(i).Body.toLowerCase().startsWith(mSearchTerm)) {
                            position = i;
                            break;
                        }
                    }
                }
                break;

            case ByTsoklevka:
                for (; i < size; i++) {
                    if (mblnStop)
                        break;
                    if (mDatarow.get(i).Tsoklevka.toLowerCase().equals(mSearchTerm)) {
                        position = i;
                        exactFound = true;
                        break;
                    }
                }
                if (!exactFound) {
                    for (i = position; i < size; i++) {
                        if (mblnStop)
                            break;
                        if (mDatarow.get(i).Tsoklevka.toLowerCase().startsWith(mSearchTerm)) {
                            position = i;
                            break;
                        }
                    }
                }
                break;

            case ByParameters:
                for (; i < size; i++) {
                    if (mblnStop)
                        break;
                    if (mDatarow.get(i).Parameters.toLowerCase().equals(mSearchTerm)) {
                        position = i;
                        exactFound = true;
                        break;
                    }
                }
                if (!exactFound) {
                    for (i = position; i < size; i++) {
                        if (mblnStop)
                            break;
                        if (mDatarow.get(i).Parameters.toLowerCase().startsWith(mSearchTerm)) {
                            position = i;
                            break;
                        }
                    }
                }
                break;
        }

        // nothing found up to the end of the list
        if (i == size) {
            position = -1;
        }

        mbytStatus = STATE_DONE;

        // A stopped scan sends nothing, so a caller that stops the thread must not wait for
        // MESSAGE_COMPLETE.
        if (!mblnStop) {
            HandlerOfCaller.sendEmptyMessage(MESSAGE_COMPLETE);
        }

    }

    public void StopThread() {
        mblnStop = true;
    }

    public byte GetStatus() {
        return mbytStatus;
    }

    /**
     * Replaces the term each comparison reads; run does not reset position unless it is −1, so a
     * new scan with this term starts where the last result was left.
     */
    public void setCode(String newSearchterm) {
        mSearchTerm = newSearchterm;
    }

    public String getCode() {
        return mSearchTerm;
    }


}
