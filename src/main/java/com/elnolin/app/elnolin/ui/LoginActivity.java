/*
 * Collects a phone number and password, posts them to the shop API and reports the outcome through
 * EventBus. When the reply's rst is success, it stores the phone, password and remember flag with
 * SPUtils under the keys that BuluoActivity's setCookie reads, then posts the parsed Response and
 * closes. The register and forgot links post a Url event instead. Backing out posts an empty
 * Response, so a subscriber hears something whenever this screen closes, except through the
 * toolbar's up arrow.
 */
package com.elnolin.app.elnolin.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elnolin.app.elnolin.R;
import com.elnolin.app.elnolin.model.Url;
import com.elnolin.app.elnolin.util.SPUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 登录
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnLogin;
    private CheckBox cbRember;
    EditText etPhone;
    private EditText etPassword;
    private Button btnRegist;
    private TextView tvForget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        etPhone = (EditText)findViewById(R.id.et_phone);
        etPassword = (EditText)findViewById(R.id.password);
        cbRember = (CheckBox)findViewById(R.id.login_checkbox_rememberMe);
        tvForget = (TextView)findViewById(R.id.txt_fpassword);
        btnLogin= (Button) findViewById(R.id.btn_login);
        btnRegist= (Button) findViewById(R.id.btn_regedit);

        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        btnRegist.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id. btn_login){
            // Blank or whitespace-only input only shows a toast. login itself sends the fields
            // untrimmed, so " 123 " goes out with its spaces.
            if(etPhone.getText().toString().trim().length()==0||
                    etPassword.getText().toString().trim().length()==0)
            Toast.makeText(LoginActivity.this,
                    "请输入账号和密码", Toast.LENGTH_SHORT).show();
            else
            login();
        }else if(v.getId()==R.id. btn_regedit){
            // Posts a Url for a subscriber to load and closes without signing in.
            EventBus.getDefault().post(new Url("http://shop.example/shop/regstep1"));
            finish();
        }else if(v.getId()==R.id.txt_fpassword){
            EventBus.getDefault().post(new Url("http://shop.example/shop/forgot"));
            finish();
        }
    }

    void login(){
        // A new client is created for each attempt. The form carries do=login, tel, pws and
        // isrember as "1" or "0".
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("do", "login");
        builder.add("tel", this.etPhone.getText().toString());
        builder.add("pws", this.etPassword.getText().toString());
        builder.add("isrember", this.cbRember.isChecked() ? "1" : "0");
        final Request request = new Request.Builder()
                .url("http://shop.example/api/ajax")
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the callbacks on a background thread, which is why every Toast and EventBus
        // post below goes through runOnUiThread.
        call.enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this,
                                "登录失败，请查看网络", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {

                final com.elnolin.app.elnolin.model.Response re;
                // Malformed JSON goes to onFailure and its network toast. So does an empty body,
                // for which Gson returns null.
                try {
                    re = new Gson().fromJson(response.body().string(),
                        com.elnolin.app.elnolin.model.Response.class);
                } catch (JsonParseException e) {
                    onFailure(response.request(), new IOException(e));
                    return;
                }
                if (re == null) {
                    onFailure(response.request(), new IOException("empty reply"));
                    return;
                }
                // Comparing from the literal side keeps a missing rst from throwing. Any value
                // other than success shows the server's message.
                if ("success".equals(re.getRst())) {
                    // The phone and password are stored even when the box is unchecked. The box
                    // only sets isrember to "0".
                    SPUtils.put(LoginActivity.this, "phone", etPhone.getText().toString());
                    SPUtils.put(LoginActivity.this, "pwd", etPassword.getText().toString());
                    SPUtils.put(LoginActivity.this, "isrember", cbRember.isChecked() ? "1" : "0");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(re);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this,re.getMessage() , Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after super, this is a Response with nothing set, distinct from the parsed reply
        // that onResponse posts on success.
        EventBus.getDefault().post(new com.elnolin.app.elnolin.model.Response());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing from the up arrow posts no event, unlike the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
