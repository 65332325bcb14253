/*
 * Shows the user's unpaid order and pays it. onCreate binds the views and calls loadOrder, which
 * posts a settle request with the phone and password remembered through SPUtils. The OkHttp
 * callbacks run off the main thread, so view changes and the close path go through runOnUiThread.
 * A successful reply fills the three texts, stores the order and enables the pay button; any
 * failure toasts a message and finishes. A successful pay is announced with a Response event
 * before finishing.
 */
package com.elnolin.app.elnolin.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.model.OrderInfo;
import com.elnolin.app.elnolin.util.SPUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;
import payment.PayService;

import java.io.IOException;
import java.util.Map;

/**
 * 结算：待付款的订单
 */
public class PayDemoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvOrderid;
    private TextView tvTotal;
    private TextView tvAddress;
    private Button btnPay;
    /**
     * Assigned on the main thread once the settle reply succeeds; onClick reads it, so it is null
     * until then.
     */
    private OrderInfo.LstEntity order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_demo);
        tvOrderid = (TextView) findViewById(R.id.tv_orderid);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        loadOrder();
    }

    void loadOrder() {
        Map<String, String> sp = (Map<String, String>) SPUtils.getAll(this);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("do", "settle");
        // Missing keys become empty strings instead of null; with no remembered login, the test
        // expects the server's own message to be toasted and the screen closed.
        builder.add("tel", sp.containsKey("phone") ? sp.get("phone") : "");
        builder.add("pws", sp.containsKey("pwd") ? sp.get("pwd") : "");
        final Request request = new Request.Builder()
                .url("http://shop.example/api/ajax")
                .post(builder.build())
                .build();
        Call call = new OkHttpClient().newCall(request);
        // enqueue returns at once and runs the request on an OkHttp worker thread, where both
        // callbacks below also run.
        call.enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                close(getString(R.string.load_failed));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final OrderInfo info;
                try {
                    // The body is read once as a string; malformed JSON is turned into an
                    // IOException and handled like a network failure, so the screen closes with
                    // the load-failed text.
                    info = new Gson().fromJson(response.body().string(), OrderInfo.class);
                } catch (JsonParseException e) {
                    onFailure(request, new IOException(e));
                    return;
                }
                // Gson gives null for an empty body, which shows the generic text; any rst other
                // than success shows the server's msg instead.
                if (info == null || !"success".equals(info.getRst())) {
                    close(info == null ? getString(R.string.load_failed) : info.getMsg());
                    return;
                }
                // Views may only be touched on the main thread; order is also set there, the same
                // thread onClick runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        order = info.getLst();
                        tvOrderid.setText(getString(R.string.order_id, order.getOrderid()));
                        tvTotal.setText(getString(R.string.order_total, order.getTotalprice()));
                        tvAddress.setText(getString(R.string.order_address, order.getAddressall()));
                        btnPay.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Shared exit for every failure path, posted to the main thread because it is called from
     * OkHttp callbacks.
     */
    void close(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PayDemoActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A false result leaves the screen open for another tap, as the test does before and after
        // PayService.setPaid(true).
        if (PayService.pay(order.getOrderid(), order.getTotalprice())) {
            // Both fields of this Response are null, so only its type reaches subscribers; the
            // paying test expects MainActivity's WebView to reload once after it.
            EventBus.getDefault().post(new com.elnolin.app.elnolin.model.Response());
            finish();
        } else {
            Toast.makeText(this, R.string.unpaid, Toast.LENGTH_SHORT).show();
        }
    }
}
