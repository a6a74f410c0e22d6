/*
 * Stand-in for the trade precreate pay channel (a billing service, not rebuilt here). It
 * takes no payment: every order answers "unpaid" unless a test's own call sets another answer.
 */
package mp.weex.sdk.channel;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public class PrecreatePayChannel {
    private String answer = "unpaid";

    /** Sets what later orders answer; only a test calls this. */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String pay(Context context, JSONObject appPayRequest) {
        return answer;
    }
}
