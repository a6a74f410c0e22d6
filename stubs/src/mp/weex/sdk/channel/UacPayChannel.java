/*
 * Stand-in for the UAC app-order pay channel (a billing service, not rebuilt here). It takes
 * no payment: every order answers "unpaid" unless a test's own call sets another answer,
 * and prepare finds no secure element (no seType).
 */
package mp.weex.sdk.channel;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

public class UacPayChannel {

    public interface PayResultListener {
        void onResult(String result, String seType, int statusCode, Bundle extras);
    }

    private String answer = "unpaid";

    /** Sets what later calls answer; only a test calls this. */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /** Looks for a secure element to pay with; none is found, so no seType is handed on. */
    public void prepare(Context context, PayResultListener listener) {
        listener.onResult(answer, null, "success".equals(answer) ? 200 : 400, new Bundle());
    }

    public String pay(Context context, JSONObject appPayRequest, String seType) {
        return answer;
    }
}
