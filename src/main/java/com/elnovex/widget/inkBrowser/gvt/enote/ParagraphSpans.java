/*
 * A list of SpanData entries, each holding a span with its start, end and flags. toBytes and
 * fromBytes turn the list into and out of JSON text whose "spanArr" array holds one object per
 * entry. Bad input is logged or printed rather than thrown: add drops null spans and bad ranges,
 * and fromBytes stops or skips elements it cannot parse. fromBytes appends to the current contents
 * instead of replacing them.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphSpans extends ArrayList<SpanData> {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "ParagraphSpans";
    private static final String KEY_SPAN_ARR = "spanArr";

    public ParagraphSpans() {
        super();
    }

    public ParagraphSpans(byte[] buff) {
        this();
        fromBytes(buff);
    }

    /**
     * Ranges need 0 <= start <= end: (3,7) and the empty (0,0) are kept, while (7,3) or a negative
     * end are dropped with only a printed stack trace.
     */
    public void add(ISpan span, int start, int end, int flags) {
        if (span == null) {
            new NullPointerException("span is null").printStackTrace();
            return;
        }
        if (start < 0 || end < 0 || end < start) {
            new IllegalStateException("start & end [" + start + "," + end + "]" + " is not legal")
            .printStackTrace();
            return;
        }

        add(new SpanData(span, start, end, flags));
    }

    /**
     * Matches on the exact runtime class of the given span instance, so subclasses of that class
     * are kept.
     */
    public <T extends ISpan> void removeAll(T cls) {
        for (Iterator<SpanData> it = iterator(); it.hasNext();) {
            if (it.next().getSpan().getClass().equals(cls.getClass())) {
                it.remove();
            }
        }
    }

    /**
     * Returns a new list of the entries whose span reports the given type id; the receiver is
     * unchanged.
     */
    public ArrayList<SpanData> getSpanDataArr(int type) {
        ArrayList<SpanData> retDatas = new ArrayList<SpanData>();
        for (SpanData oneSpan : this) {
            if (oneSpan.getSpan().getTypeId() == type) {
                retDatas.add(oneSpan);
            }
        }
        return retDatas;
    }

    /**
     * Entries whose toJson returns null are left out. The text is encoded with the platform
     * default charset, the same one fromBytes uses to decode it.
     */
    public byte[] toBytes() {
        JSONArray jsonArr = new JSONArray();
        for (SpanData spData : this) {
            JSONObject spJson = spData.toJson();
            if (spJson == null) {
                continue;
            }

            jsonArr.put(spJson);
        }
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put(KEY_SPAN_ARR, jsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapper.toString().getBytes();
    }

    /**
     * A null buffer, text that is not JSON, or a missing "spanArr" leaves the list unchanged.
     * Elements that fail to parse are logged and skipped, and entries whose fromJson returns false
     * are dropped.
     */
    public void fromBytes(byte[] buff) {
        if (buff == null) {
            Log.w(TAG, "[fromBytes] para spanBytes is null");
            return;
        }

        String paraSpansStr = new String(buff);

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(paraSpansStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JSONArray jsonArr = null;
        try {
            jsonArr = jsonObj.getJSONArray(KEY_SPAN_ARR);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        int len = jsonArr.length();
        SpanData tData = null;
        JSONObject tSpJson = null;
        for (int i = 0; i < len; i++) {
            try {
                tSpJson = jsonArr.getJSONObject(i);
                tData = new SpanData();
                if (tData.fromJson(tSpJson)) {
                    add(tData);
                }
            } catch (JSONException jsonEx) {
                Log.w(TAG, jsonEx.getMessage());
            }
        }
    }
}
