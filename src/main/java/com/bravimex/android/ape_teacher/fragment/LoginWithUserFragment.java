/*
 * Checks that both fields are filled on the main thread, then on a worker thread posts the
 * credentials as JSON to /api/session and, if its result is "true", fetches /api/teacher. A reply
 * carrying contact is copied into the first MyUser row (a new one if none exists) and MainActivity
 * replaces this screen; any other reply shows its message, or 登录失败, as an error toast. UI steps go
 * back through runOnUiThread, since the requests and the database save run on the worker.
 */
package com.bravimex.android.ape_teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.bravimex.android.ape_teacher.Activity.ForgetPasswordActivity;
import com.bravimex.android.ape_teacher.Activity.MainActivity;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.Until.MyUntil;
import com.bravimex.android.ape_teacher.userdb.MyUser;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import es.dmoral.toasty.Toasty;

/**
 * 账号密码登录: on success stores the teacher as the one MyUser row and opens the home screen.
 */
public class LoginWithUserFragment extends Fragment {

    private EditText accountText, passwordText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_fragment_layout, container, false);
        accountText = (EditText) rootView.findViewById(R.id.login_account);
        passwordText = (EditText) rootView.findViewById(R.id.login_password);
        rootView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        rootView.findViewById(R.id.login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
            }
        });
        return rootView;
    }

    private void login() {
        // The account is trimmed, but the password is sent exactly as typed, spaces included.
        final String account = accountText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        // setError marks the field and stops the login before any request is made.
        if (account.equals("")) {
            accountText.setError("请输入账号");
            return;
        }
        if (password.equals("")) {
            passwordText.setError("请输入密码");
            return;
        }
        // getString needs the fragment attached, so the activity and URL are read here, before the
        // thread starts, and the worker uses these copies.
        final FragmentActivity activity = getActivity();
        final String url = getString(R.string.apeUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("username", account);
                    body.put("password", password);
                    // The reply text is parsed as JSON; if it is not JSON, the JSONException goes
                    // to the catch below and nothing is shown.
                    JSONObject result = new JSONObject(MyUntil.get().PostMessage(url + "/api/session", body.toString()));
                    // 会话建立后，不是老师的账号（/api/teacher 拒绝）同样只显示服务器的说明
                    final JSONObject teacher = result.getString("result").equals("true")
                            ? new JSONObject(MyUntil.get().GetMessage(url + "/api/teacher")) : result;
                    // Having contact is the only test of success; the toast prefers the reply's
                    // own message.
                    if (!teacher.has("contact")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.error(activity, teacher.optString("message", "登录失败"), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // Reusing the first row means repeated logins update it instead of adding
                    // rows.
                    MyUser user = DataSupport.findFirst(MyUser.class);
                    if (user == null) user = new MyUser();
                    user.setContact(teacher.getString("contact"));
                    user.setAccountName(teacher.getString("id"));
                    // Each getter throws if its field is missing, which skips the save and the
                    // navigation.
                    user.setAge(teacher.getInt("age"));
                    user.setRealName(teacher.getString("realName"));
                    user.setPhotoUrl(teacher.getString("photoUrl"));
                    user.setMale(teacher.getBoolean("male"));
                    user.save();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(activity, MainActivity.class));
                            // finish() removes the login screen, so back does not return to it.
                            activity.finish();
                        }
                    });
                } catch (Exception e) {
                    // Network, parse and database failures all end here, and no message is shown
                    // to the user.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
