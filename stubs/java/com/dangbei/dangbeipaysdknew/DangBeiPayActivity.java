package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the billing SDK's pay screen. No payment can be made here: it finishes at once
 * with RESULT_OK, "back" 0 (unpaid) and an order number in "Out_trade_no". Only a test's own call
 * to answerPaidForTest makes it answer paid ("back" 1).
 */
public class DangBeiPayActivity extends Activity {
    private static boolean paid = false;
    private static int orders = 0;

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("back", paid ? 1 : 0);
        result.putExtra("Out_trade_no", getIntent().getStringExtra("PID") + "-" + System.currentTimeMillis() + "-" + (++orders));
        setResult(RESULT_OK, result);
        finish();
    }
}
