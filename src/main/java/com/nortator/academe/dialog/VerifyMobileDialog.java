/*
 * A dialog that binds a phone number to the logged-in user by sending an SMS code and then posting
 * the phone, the code and, for users without a password, a new password. The send button's Boolean
 * tag lets only one code request run at a time. After a successful send, a 60-second countdown
 * keeps the button disabled until it ends or onDestroyView cancels it. Cancel closes with code -9
 * and a successful bind closes with -8. The server failure codes -3003 and -4004 reveal the login
 * link.
 */
package com.nortator.academe.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.kf5.sdk.system.utils.CharUtils;
import com.nortator.academe.R;
import com.nortator.academe.activity.WebViewFrameActivity;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.HttpCallback;
import com.nortator.academe.network.ApiClient;
import com.nortator.base.fragment.BaseDialog;

public class VerifyMobileDialog extends BaseDialog implements View.OnClickListener
{
	private EditText phoneInput;
	private EditText codeInput;
	/**
	 * Stays null when the password row is hidden, and bindMobile uses that null to skip the length
	 * check.
	 */
	private EditText passwordInput;

	private TextView  sendCodeButton;
	private TextView  loginLink;
	private View progressView;
	/**
	 * Non-null only while a countdown runs; both the timer's onFinish and onDestroyView clear it.
	 */
	private CountDownTimer countDownTimer = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_verify_mobile, container, false);
		view.findViewById(R.id.dialog_submit).setOnClickListener(this);
		view.findViewById(R.id.dialog_date).setOnClickListener(this);
		loginLink = (TextView) view.findViewById(R.id.dialog_cancel);
		loginLink.setOnClickListener(this);
		sendCodeButton = (TextView) view.findViewById(R.id.dialog_right);
		sendCodeButton.setOnClickListener(this);
		progressView = view.findViewById(R.id.dialog_shadow);

		// Layout ids are reused here: dialog_title is the phone field, dialog_text the code field,
		// dialog_cancel the login link and dialog_right the send-code button.
		phoneInput = (EditText) view.findViewById(R.id.dialog_title);
		codeInput = (EditText) view.findViewById(R.id.dialog_text);
		RelativeLayout top = (RelativeLayout) view.findViewById(R.id.dialog_top);

		// users that already have a password do not need to set one here
		if ("1".equals(MemberManager.getInstance().getUser().has_password))
		{
			top.setVisibility(View.GONE);
		}
		else
		{
			// Child 0 of the row is the password field and child 1 is the eye icon that toggles
			// whether the password is visible.
			passwordInput = (EditText) top.getChildAt(0);
			top.getChildAt(1).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// tag 1 means the password is currently shown in plain text
					Integer flag = (Integer) v.getTag();
					if (flag == null || flag == 0)
					{
						passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						// Moves the cursor back to the end after the transformation method is
						// swapped.
						passwordInput.setSelection(passwordInput.length());
						v.setTag(1);
						((ImageView) v).setImageResource(R.drawable.launcher_login_word_visible);
					}
					else
					{
						passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passwordInput.setSelection(passwordInput.length());
						v.setTag(0);
						((ImageView) v).setImageResource(R.drawable.launcher_login_word_invisible);
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Cancelling here stops further ticks from writing to the button of a destroyed view.
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v)
	{
		if (R.id.dialog_cancel == v.getId())
		{
			dismissWithCode(-9);
		}
		else if (R.id.dialog_submit == v.getId())
		{
			bindMobile();
		}
		else if (R.id.dialog_date == v.getId())
		{
			Intent intent = new Intent(getActivity(), WebViewFrameActivity.class);
			intent.putExtra("extra.Academe.Web.TITLE", getString(R.string.about_acagrid_title));
			intent.putExtra("extra.Academe.Web.URL", "http://www.policy-site.example/index/user/policy.html");
			getActivity().startActivity(intent);
		}
		else
		{
			// the tag blocks repeated requests while one is in progress
			Boolean flag = (Boolean) v.getTag();
			// A null tag on the first click counts as ready. The tag is set back to true on an
			// invalid number, on failure and when the request finishes.
			if (flag == null || flag)
			{
				v.setTag(false);
				sendVerifyCode();
			}
		}
	}

	private void onCodeSent(JSONObject obj)
	{
		showToast(R.string.home_verify_mobile_code_send_success);
		final String delayHint = getString(R.string.launcher_login_hint_verify_delay);
		sendCodeButton.setEnabled(false);
		// Runs for 60000 ms and ticks every 1000 ms. Integer division truncates, so 59400 ms
		// remaining shows 59 in the delay hint.
		countDownTimer = new CountDownTimer(60000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				sendCodeButton.setText(String.format(delayHint, millisUntilFinished / 1000));
			}

			@Override
			public void onFinish()
			{
				sendCodeButton.setText(R.string.home_verify_mobile_code_send);
				sendCodeButton.setEnabled(true);
				countDownTimer = null;
			}
		};
		countDownTimer.start();
	}

	private void sendVerifyCode()
	{
		final String phoneNumber = phoneInput.getText().toString();

		// An invalid number sends no request, so the tag is restored at once to keep the button
		// usable.
		if (!CharUtils.isPhone(phoneNumber))
		{
			sendCodeButton.setTag(true);
			showToast(R.string.home_verify_mobile_number_incorrect);
		}
		else
		{
			sendCodeButton.setText(R.string.home_verify_mobile_code_sending);

			RequestParams params = ApiClient.createParams((HttpCycleContext) null);
			params.addFormDataPart("phone", phoneNumber);
			params.addFormDataPart("found_pass", "0");
			HttpRequest.post(ApiClient.getUrl("/api/user/phone_verify_code"), params, new HttpCallback("发送验证码(VerifyMobileDialog)")
			{
				@Override
				public void handleFailure(int code, String message)
				{
					super.handleFailure(code, message);
					sendCodeButton.setText(R.string.home_verify_mobile_code_send);
					sendCodeButton.setTag(true);
					// -3003 shows the number-exists message and reveals the login link; other
					// failures show the server message only when it is non-empty.
					if (code == -3003)
					{
						showToast(R.string.home_verify_mobile_exist);
						loginLink.setVisibility(View.VISIBLE);
					}
					else if (!TextUtils.isEmpty(message))
					{
						showMessage(message);
					}
				}

				@Override
				public void handleSuccess(JSONObject obj)
				{
					// A dialog dismissed while the request ran has no view to count down on.
					if (getView() != null)
					{
						onCodeSent(obj);
					}
				}

				@Override
				public void onFinish()
				{
					// Runs whether the request succeeds or fails, so after a success it is the
					// disabled state from the countdown that blocks a second send.
					sendCodeButton.setTag(true);
				}
			});
		}
	}

	private void bindMobile()
	{
		final String phoneNumber = phoneInput.getText().toString();

		if (!CharUtils.isPhone(phoneNumber))
		{
			showToast(R.string.home_verify_mobile_number_incorrect);
			return;
		}

		final String codeText = codeInput.getText().toString();
		if (TextUtils.isEmpty(codeText))
		{
			showToast(R.string.launcher_login_hint_verify_empty);
			return;
		}

		final String password;
		if (passwordInput != null)
		{
			password = passwordInput.getText().toString();
		}
		else
		{
			password = null;
		}
		// The minimum length is 6, so for example "abc12" is rejected; users without a password
		// field skip the check and send a null password.
		if (passwordInput != null && password.length() < 6)
		{
			showToast(R.string.launcher_login_word_short);
			return;
		}

		// The overlay stays visible until the callback's onFinish hides it, on success or failure.
		progressView.setVisibility(View.VISIBLE);
		String url = ApiClient.getUrl("/api/user/bind_mobile");
		RequestParams params = ApiClient.createParams((HttpCycleContext) null);
		params.addFormDataPart("password", password);
		params.addFormDataPart("verify_code", codeText);
		params.addFormDataPart("phone", phoneNumber);

		HttpRequest.post(url, params, new HttpCallback("绑定手机(VerifyMobileDialog)")
		{
			@Override
			public void handleFailure(int code, String message)
			{
				super.handleFailure(code, message);
				// Same handling as -3003 when sending the code: show the number-exists message and
				// reveal the login link.
				if (code == -4004)
				{
					showToast(R.string.home_verify_mobile_exist);
					loginLink.setVisibility(View.VISIBLE);
				}
				else if (!TextUtils.isEmpty(message))
				{
					showMessage(message);
				}
			}

			@Override
			public void handleSuccess(JSONObject obj)
			{
				showToast(R.string.home_verify_mobile_success);
				dismissWithCode(-8);
			}

			@Override
			public void onFinish()
			{
				progressView.setVisibility(View.GONE);
			}
		});
	}
}
