/*
 * Lets a user reset a forgotten password in two steps: first request a verification code for a
 * phone number, then submit the phone, the code and a new password. Each button checks its input
 * on the main thread, runs the HTTP call through MyUntil on a new worker thread, and posts results
 * back with runOnUiThread. The activity is subscribed to the default EventBus from onCreate to
 * onDestroy, so WaitTimeEvent updates drive the countdown label. SendTime is a shared singleton
 * that decides whether a code may be requested now. Its wait is started only after the server
 * accepts a request.
 */
package com.bravimex.android.ape_teacher.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.android.ape_teacher.Events.WaitTimeEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.lib.MyEditText;
import com.bravimex.android.ape_teacher.lib.SendTime;
import com.bravimex.android.ape_teacher.lib.Tools;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends ReturnBaseActivity {

    private MyEditText phoneNum;
    private TextInputLayout phoneNumLayout;
    private MyEditText password;
    private TextInputLayout passwordLayout;
    private MyEditText phoneCode;
    private TextView waitTimeText;
    private MyEditText passwordRepeate;
    private TextInputLayout passwordRepeateLayout;
    private RelativeLayout buttonOK;
    private RelativeLayout requestCodeButton;

    /**
     * Allows ASCII letters, digits and every character in the class range '#' through '.', because
     * the '-' there forms a range; '$', '%', '&', '(', '*', '+' and ',' therefore pass too. The
     * '*' lets an empty string match, so empty input is left to the length check in the OK
     * handler.
     */
    private String passwordpattern= "^[A-Za-z0-9#-.]*$";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_layout);

        // Registering here lets WaitTimeEvent posts reach setWaitTime while the screen exists. It
        // is paired with the unregister in onDestroy so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().register(this);

        setReturnButton("重置密码");

        phoneNum = findViewById(R.id.forgetPassword_phoneNum);
        waitTimeText = findViewById(R.id.send_message_text);
        phoneNumLayout = findViewById(R.id.forgetPassword_phoneNum_layout);
        phoneCode = findViewById(R.id.forgetPassword_phonecode);
        password = findViewById(R.id.forgetpassword_password);
        passwordLayout = findViewById(R.id.forgetpassword_password_layout);
        passwordRepeate = findViewById(R.id.forgetpassword_password_repeat);
        passwordRepeateLayout = findViewById(R.id.forgetpassword_password_repeat_layout);
        buttonOK = findViewById(R.id.forgetPassword_changePassword_button);
        requestCodeButton = findViewById(R.id.send_forget_message_button);

        // This watcher and the two below each clear their own layout's error after any text
        // change. An error set by a failed check therefore disappears as soon as the user edits
        // that field.
        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNumLayout.setErrorEnabled(false);
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setErrorEnabled(false);
            }
        });

        passwordRepeate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordRepeateLayout.setErrorEnabled(false);
            }
        });

        requestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is checked locally first; an invalid number shows the error and
                // never contacts the server.
                if(!Tools.isRealPhone(phoneNum.getText().toString())){
                    phoneNumLayout.setError("手机号不合法!");
                    phoneNum.startShakeAnimation();
                }else if(SendTime.get().CouldSend()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The code request is a GET to {apeUrl}/api/verifycode/{phone}/forget,
                            // and the phone text is read here on the worker thread.
                            String result = MyUntil.get().GetMessage(getResources().getString(R.string.apeUrl)+
                                    "/api/verifycode/" + phoneNum.getText().toString() + "/forget");
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                // getString coerces the value to text, so both a JSON string
                                // "true" and a boolean true count as success. Any other value
                                // shows the server's message as a phone error with a shake.
                                if (!jsonObject.getString("result").equals("true")){
                                    final String message = jsonObject.getString("message");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            phoneNumLayout.setError(message);
                                            phoneNum.startShakeAnimation();
                                        }
                                    });
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The wait starts only after the server accepted the
                                                // request, so a rejected request does not start the
                                                // countdown.
                                                SendTime.get().StartWait();
                                                Toasty.success(ForgetPasswordActivity.this,
                                                        jsonObject.getString("message"),
                                                        Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or that lacks result or message,
                                // ends here with only a stack trace and no feedback on screen.
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: phone, allowed
                // characters, length 8 to 16, then the repeat match. Example: "abc" passes the
                // pattern but has length 3, so only the length error appears.
                if (!Tools.isRealPhone(phoneNum.getText().toString())){
                    phoneNumLayout.setError("手机号不合法!");
                    phoneNum.startShakeAnimation();
                }else if(!password.getText().toString().matches(passwordpattern)){
                    password.startShakeAnimation();
                    passwordLayout.setError("密码有非法字符!");
                }else if(password.getText().length() >16 || password.getText().length()<8){
                    password.startShakeAnimation();
                    passwordLayout.setError("密码长度不合法!(8~16)");
                }
                else if(!password.getText().toString().equals(passwordRepeate.getText().toString())){
                    password.startShakeAnimation();
                    passwordRepeate.startShakeAnimation();
                    passwordRepeateLayout.setError("两次密码输入不一致");
                }else{
                    try{
                        // The body carries phone, newPassword and verifyCode. The code field is
                        // not checked locally, so an empty code is sent unchanged.
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("phone",phoneNum.getText().toString());
                        jsonObject.put("newPassword",password.getText().toString());
                        jsonObject.put("verifyCode",phoneCode.getText().toString());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                    // The reset is a PUT of that JSON text to {apeUrl}/api/user/forget through
                    // MyUntil.
                    final String result = MyUntil.get().PutMessage(
                            getResources().getString(R.string.apeUrl)+"/api/user/forget",
                            jsonObject.toString());
                                try {
                                    final JSONObject jsonObjectResult = new JSONObject(result);
                                    // get returns the raw value, so equals(true) holds only for a
                                    // JSON boolean true. A string "true" takes the else branch and
                                    // shows the server's message as an error toast.
                                    if(jsonObjectResult.get("result").equals(true)){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toasty.success(ForgetPasswordActivity.this,
                                                        "修改成功!",
                                                        Toast.LENGTH_SHORT).show();
                                                // On success the activity closes, returning to the
                                                // screen that started it.
                                                finish();
                                            }
                                        });
                                    }else{
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Toasty.error(ForgetPasswordActivity.this,
                                                            jsonObjectResult.getString("message"),
                                                            Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();

                    }catch (Exception e){
                        // The outer catch covers building the request body. Failures inside the
                        // worker thread are caught by the handlers there.
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the label can be set directly.
     * Each count shows as the number followed by 秒. At zero the label changes back to the request
     * prompt; e.g. 2, then 1, then 0 restores "获取验证码".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setWaitTime(WaitTimeEvent event) {
        waitTimeText.setText(event.getWaitTime()+"秒");
        if (event.getWaitTime() == 0){
            waitTimeText.setText("获取验证码");
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister matches the register in onCreate; after it, this activity receives no
        // more WaitTimeEvent posts.
        EventBus.getDefault().unregister(this);
    }
}
