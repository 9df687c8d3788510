/*
 * Shows a confirmation screen for signing up to a class, filled from the class, lesson and school
 * objects that start passes in. The user can pick a start date, or for a demo class a date, time
 * and duration, and can edit the student's name. Most UI steps run as messages on mainHandler:
 * initView posts the lesson display, which posts the price refresh, and onResume posts the user
 * reload. Submitting creates a paid order through AlipayOrderTask and then runs the Alipay SDK on
 * a worker thread, or places a free order through ClassOrderTask. onMessage and onPosition act on
 * keys equal to the codes each task, picker or dialog was created with.
 */
package com.norrorix.work.store.a.signup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.work.store.R;
import com.norrorix.work.store.a.user.WebUrlActivity;
import com.norrorix.work.store.base.BaseActivity;
import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.bean.SchoolInfo;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.db.UserDao;
import com.norrorix.work.store.dialog.NameEditDialog;
import com.norrorix.work.store.thread.order.AlipayOrderTask;
import com.norrorix.work.store.thread.order.ClassOrderTask;
import com.norrorix.work.store.utils.AppConfig;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.DateUtils;
import com.norrorix.work.store.utils.alipay.PayResult;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;
import com.norrorix.work.store.utils.callback.PositionCallback;
import com.norrorix.work.store.view.popup.DateSelectorPopup;
import com.norrorix.work.store.view.popup.DurationPicker;
import com.norrorix.work.store.view.dateview.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmSignupClassChargingActivity extends BaseActivity implements OnClickListener, IndexMessageCallback, PositionCallback
{
	/**
	 * Static handle to the live screen, set in initData and cleared in onDestroy; the methods
	 * below pass it as the Context for toasts, tasks and popups.
	 */
	public static ConfirmSignupClassChargingActivity instance = null;

	private RelativeLayout rootView, back_view;
	private LinearLayout note_view, hint_view, charTimeView, audioView, audioDateView, audioTimeView,
			refactorView, usernameView;
	private TextView title_text, name_text, phone_text, school_name, classname_text, lessontitle_text,
			signup_text, audition_text, price_text, message_text, chartime_text, actualprice_text,
			oldprice_text, audioDateText, audioTimeText;
	private View char_view;
	private TextView usernameText;
	private ImageView cover_img, head_img, close_img;

	private DateSelectorPopup dateSelector;

	/**
	 * Price parsed from classInfo.mActualPrice in showLessonDetails, or 0 for a demo class;
	 * refreshPayAmount copies it into payAmount.
	 */
	private double actualPrice;

	/**
	 * Start dates offered for the class, one entry per item of mStartDateShow; selectedDateIndex
	 * indexes into this list.
	 */
	private ArrayList<String> startDates = new ArrayList<String>();
	private ClassInfo classInfo = new ClassInfo();
	private LessonInfo lessonInfo = new LessonInfo();
	private SchoolInfo schoolInfo = new SchoolInfo();
	private UserInfo userInfo = new UserInfo();

	/**
	 * Amount actually charged, never negative after refreshPayAmount; above zero it selects the
	 * paid order path in submitSignup.
	 */
	private double payAmount = 0;
	private int selectedDateIndex = 0;
	private final int codeOne = 1;
	private final int codeZero = 0;
	private final int typeOne = 1;
	private final int typeZero = 0;
	private final int msgOne = 1;
	private final int msgTwo = 2;
	private final int msgThree = 3;
	private final int msgFour = 4;
	private final int msgFive = 5;
	private final int msgSix = 6;
	private final int msgSeven = 7;
	private final int msgEight = 8;
	private final int msgNine = 9;
	private final int msgTen = 10;
	private final int msgEleven = 11;
	private final int msgTwelve = 12;

	/**
	 * Demo class length in minutes, 60 until the duration picker reports another value through
	 * onPosition key 12; used to compute the end time.
	 */
	private int classMinutes = 60;

	/**
	 * Puts the three info objects in the extras under the same keys that initData reads back, so
	 * the names must stay in step.
	 */
	public static void start(Context context, ClassInfo classInfo, LessonInfo lessonInfo,
			SchoolInfo schoolInfo)
	{
		Intent intent = new Intent(context, ConfirmSignupClassChargingActivity.class);
		intent.putExtra("mClassInfo", classInfo);
		intent.putExtra("mLessonInfo", lessonInfo);
		intent.putExtra("mSchoolInfo", schoolInfo);
		context.startActivity(intent);
		CommonUtils.playEnterAnimation(context);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_confirm_signup_class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Init runs only on a fresh create; on a restore from saved state, startInit is skipped.
		if (savedInstanceState == null)
		{
			startInit();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Message 0 reloads the user on each resume, so name and phone follow changes made on
		// other screens.
		mainHandler.sendEmptyMessage(0);
	}

	@Override
	public void initData()
	{
		instance = this;
		classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
		schoolInfo = (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
		lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
		// Splits the display string on the enumeration comma; a string with no separator gives a
		// single date, so startDates has at least one entry and index 0 is valid.
		String[] dates = classInfo.mStartDateShow.split("、");
		for (int i = 0; i < dates.length; i++)
		{
			startDates.add(dates[i]);
		}
	}

	@Override
	public void initView()
	{
		rootView = (RelativeLayout) findViewById(R.id.main);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_confirm_the_lesson_registration_str);
		name_text = (TextView) findViewById(R.id.name_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
		school_name = (TextView) findViewById(R.id.school_name);
		school_name.setText(schoolInfo.mSchoolName);
		classname_text = (TextView) findViewById(R.id.classname_text);
		lessontitle_text = (TextView) findViewById(R.id.lessontitle_text);
		classname_text.setText(classInfo.mClassName);
		lessontitle_text.setText(lessonInfo.mLessonName);
		cover_img = (ImageView) findViewById(R.id.cover_img);
		head_img = (ImageView) findViewById(R.id.head_img);
		close_img = (ImageView) findViewById(R.id.close_img);
		hint_view = (LinearLayout) findViewById(R.id.hint_view);
		signup_text = (TextView) findViewById(R.id.signup_text);
		note_view = (LinearLayout) findViewById(R.id.note_view);
		audition_text = (TextView) findViewById(R.id.audition_text);
		price_text = (TextView) findViewById(R.id.price_text);
		message_text = (TextView) findViewById(R.id.message_text);
		actualprice_text = (TextView) findViewById(R.id.actualprice_text);
		oldprice_text = (TextView) findViewById(R.id.oldprice_text);
		chartime_text = (TextView) findViewById(R.id.chartime_text);
		charTimeView = (LinearLayout) findViewById(R.id.chartime_view);

		refactorView = (LinearLayout) findViewById(R.id.refactor_view);

		audioView = (LinearLayout) findViewById(R.id.audio_view);
		audioDateView = (LinearLayout) findViewById(R.id.audiodate_view);
		audioTimeView = (LinearLayout) findViewById(R.id.audiotime_view);
		audioDateText = (TextView) findViewById(R.id.audiodate_text);
		audioTimeText = (TextView) findViewById(R.id.audiotime_text);
		char_view = findViewById(R.id.char_view);

		usernameView = (LinearLayout) findViewById(R.id.username_view);
		usernameText = (TextView) findViewById(R.id.username_text);
		// Posted only after every view field is bound, because showLessonDetails writes to these
		// views.
		mainHandler.sendEmptyMessage(1);
	}

	@Override
	public void initListener()
	{
		back_view.setOnClickListener(this);
		close_img.setOnClickListener(this);
		signup_text.setOnClickListener(this);
		note_view.setOnClickListener(this);
		refactorView.setOnClickListener(this);
		audioView.setOnClickListener(this);
		audioDateView.setOnClickListener(this);
		audioTimeView.setOnClickListener(this);
		usernameView.setOnClickListener(this);
		charTimeView.setOnClickListener(this);
	}

	/**
	 * Every click and callback funnels through here, so the UI steps run one at a time on the main
	 * thread in the order they were posted.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				loadUserInfo();
				break;
			case 1:
				showLessonDetails();
				break;
			case 2:
				noOp();
				break;

			case 4:
				refreshPayAmount();
				break;
			case 5:
				submitSignup();
				break;

			case 6:
				goToSuccess(msg.arg1);
				break;

			case 7:
				showDateSelector();
				break;
			case 8:
				refreshStartTime();
				break;

			case 9:
				showStartDatePicker();
				break;
			case 10:
				showDurationPicker();
				break;
			case 11:
				showNameEditor();
				break;

			default:
				break;
			}
		}
	};

	private void loadUserInfo()
	{
		userInfo = UserDao.getInstance(instance).getUser(CommonUtils.getUserId(instance));
		name_text.setText("我的姓名： " + userInfo.mName);
		phone_text.setText("手机号： " + userInfo.mPhone);
		// 学员姓名只在未填写时取自己的姓名，回到本页不覆盖已修改的
		if (usernameText.getText().toString().isEmpty()) usernameText.setText(userInfo.mName);
	}

	private void noOp()
	{

	}

	/**
	 * Demo classes (mDemoClass == 1) are free: actualPrice is 0 and the audition date/time views
	 * replace the start date row. Otherwise mActualPrice must parse as a number; for example "199"
	 * gives actualPrice 199.0 and shows "¥199".
	 */
	private void showLessonDetails()
	{
		ImageLoader.getInstance().displayImage(lessonInfo.mFaceImgPath, cover_img);
		ImageLoader.getInstance().displayImage(schoolInfo.mSchoolHeadPath, head_img);

		oldprice_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
		oldprice_text.getPaint().setAntiAlias(true);// 抗锯齿

		chartime_text.setText(startDates.get(selectedDateIndex) + "  " + classInfo.mStartTime);

		message_text.setText("共" + classInfo.mTotalNumber + "课");

		if (classInfo.mDemoClass == 1)
		{
			char_view.setVisibility(View.GONE);
			charTimeView.setVisibility(View.GONE);
			audioView.setVisibility(View.VISIBLE);

			actualPrice = 0;
			actualprice_text.setText("免费");
			price_text.setText(classInfo.mActualPrice);
			actualprice_text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_green));
			oldprice_text.setText("¥" + classInfo.mTotalPrice);
		} else
		{
			char_view.setVisibility(View.VISIBLE);
			charTimeView.setVisibility(View.VISIBLE);
			audioView.setVisibility(View.GONE);

			price_text.setText(classInfo.mActualPrice + "");
			audition_text.setVisibility(View.GONE);
			actualprice_text.setText("¥" + classInfo.mActualPrice);
			actualprice_text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_red));
			actualPrice = Double.valueOf(classInfo.mActualPrice);
			// The struck-through old price is filled only when the discount parses above zero; it
			// shows at all only when AppConfig.showPrice is set.
			if (Double.valueOf(classInfo.mDiscount) > 0)
			{
				oldprice_text.setText("¥" + classInfo.mTotalPrice);
			}
		}
		if (AppConfig.showPrice)
		{
			oldprice_text.setVisibility(View.VISIBLE);
		} else
		{
			oldprice_text.setVisibility(View.GONE);
		}
		// Posted last so refreshPayAmount sees the actualPrice chosen above.
		mainHandler.sendEmptyMessage(4);
	}

	private void showDateSelector()
	{
		// Code 1 makes the popup's choice return through onPosition key 1, starting from the
		// current index.
		dateSelector = new DateSelectorPopup(instance, this, 1, selectedDateIndex, startDates);
		dateSelector.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	private void showStartDatePicker()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		final String now = sdf.format(new Date());
		// When nothing is chosen yet, the current time only appears as a hint, so the empty-text
		// check in submitSignup still blocks the signup.
		if (audioDateText.getText().toString().isEmpty()) audioDateText.setHint(now);
		DateTimePicker picker = new DateTimePicker(this,
				new DateTimePicker.OnDateTimeSelectedListener()
				{
					@Override
					public void onDateTimeSelected(String dateTime)
					{
						// The picker string is expected as "yyyy-MM-dd HH:mm"; the part before the
						// space becomes mStartDate and the part after becomes mStartTime.
						String[] dates = dateTime.split(" ");
						classInfo.mStartDate = dates[0];
						classInfo.mStartTime = dates[1];
						audioDateText.setText(dateTime);
					}
				}, now, "2100-01-01 00:00");

		picker.setCyclic(true);
		picker.setShowTime(true);
		picker.setSelectedDate(audioDateText.getText().toString(), now);
	}

	private void showDurationPicker()
	{
		// Code 12 makes the chosen minutes return through onPosition key 12, with classMinutes
		// preselected.
		new DurationPicker(instance, this, classMinutes, 12).showAtLocation(rootView, Gravity.BOTTOM, 0,
				0);
	}

	private void showNameEditor()
	{
		// Prefilled with the current student name; code 11 makes the edited name return through
		// onMessage key 11.
		new NameEditDialog(
				this, this, true, usernameText.getText().toString(), 11,
				R.string.jm_amend_class_user_name_str);
	}

	private void refreshPayAmount()
	{
		payAmount = actualPrice;
		// Clamps at zero; for example an actualPrice of 199.0 shows "199.0", and a negative value
		// shows "0.0".
		payAmount = payAmount > 0 ? payAmount : 0;
		price_text.setText(payAmount + "");
	}

	private void refreshStartTime()
	{
		chartime_text.setText(startDates.get(selectedDateIndex) + "  " + classInfo.mStartTime);
	}

	private void submitSignup()
	{
		// When the user is not logged in, the tap does nothing. Otherwise a student name is
		// required, and a demo class also needs a chosen date and duration.
		if (CommonUtils.isLogin(instance))
		{
			if (usernameText.getText().toString().isEmpty())
			{
				CommonUtils.showToast(instance, R.string.jm_please_enter_student_class_name_str);
			} else
			{
				if (classInfo.mDemoClass == 1)
				{
					if (audioDateText.getText().toString().isEmpty())
					{
						CommonUtils.showToast(instance, R.string.jm_please_choose_classdate_str);
						return;
					}
					if (audioTimeText.getText().toString().isEmpty())
					{
						CommonUtils.showToast(instance, R.string.jm_please_choose_classtime_str);
						return;
					}
					// The end time is the start time plus classMinutes; a negative compareTime of
					// start against end stops the signup with a toast asking for a shorter
					// duration or an earlier start, so the class stays within one day.
					classInfo.mEndTime = DateUtils.addMinutes(classInfo.mStartTime, classMinutes);
					if (DateUtils.compareTime(classInfo.mStartTime, classInfo.mEndTime) < 0)
					{
						CommonUtils.showToast(instance, "请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内");
						return;
					}
				}
				// The paid path sends the date picked from startDates, while the free path sends
				// classInfo.mStartDate, which the demo date picker sets.
				if (payAmount > 0)
				{
					// 如果需要支付
					new AlipayOrderTask(instance, this, 0, classInfo,
							String.valueOf(lessonInfo.mLessonId), "", startDates
									.get(selectedDateIndex), usernameText.getText()
									.toString()).createAlipayOrder();
				} else
				{
					new ClassOrderTask(instance, this, 1, classInfo,
							String.valueOf(lessonInfo.mLessonId), "", classInfo.mStartDate,
							usernameText.getText().toString()).orderClass();
				}
			}
		}
	}

	private void startInit()
	{
		mainHandler.sendEmptyMessage(2);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks that isFastClick flags are dropped, so a double tap cannot post the signup
		// message twice.
		if (!CommonUtils.isFastClick())
		{
			switch (v.getId())
			{
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.close_img:
				hint_view.setVisibility(View.GONE);
				break;
			case R.id.note_view:
				// 購買課程須知頁面
				WebUrlActivity.start(instance, R.string.jm_notes_to_buy_str,
						"http://edu.school-store.example:8081/indexapp.php?c=Room&a=OrderMessage");
				break;
			case R.id.chartime_view:
				// 选择开讲时间
				mainHandler.sendEmptyMessage(7);
				break;
			case R.id.signup_text:
				mainHandler.sendEmptyMessage(5);
				break;
			case R.id.audiodate_view:
				mainHandler.sendEmptyMessage(9);
				break;
			case R.id.audiotime_view:
				mainHandler.sendEmptyMessage(10);
				break;
			case R.id.username_view:
				mainHandler.sendEmptyMessage(11);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		CommonUtils.finishWithAnimation(this);
	}

	/**
	 * payV2 runs on a new thread rather than the main thread, and its result map goes back to
	 * payHandler to be handled on the thread that created it.
	 */
	private void startAlipay(final String orderInfo)
	{
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				PayTask alipay = new PayTask(ConfirmSignupClassChargingActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = 4;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}

		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler()
	{

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			// Only the result status picks the branch; msg.what is not read. Each status other
			// than "9000" ends with a toast and leaves the screen open.
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);

			String resultStatus = payResult.getResultStatus();
			switch (resultStatus)
			{
			case "9000":
				try
				{
					// optJSONObject returns null when the nested object is absent, so the next
					// line throws and the catch stores an empty trade number; a missing trade
					// number never stops the success screen.
					JSONObject objectResult = new JSONObject(payResult.getResult());
					JSONObject res = objectResult.optJSONObject("alipay_trade_app_pay_response");
					classInfo.out_trade_no = res.optString("trade_no");
				} catch (Exception e)
				{
					classInfo.out_trade_no = "";
				}
				CommonUtils.showToast(ConfirmSignupClassChargingActivity.this, "支付成功");
				Message successMsg = new Message();
				successMsg.arg1 = 0;
				successMsg.what = 6;
				// arg1 0 tells goToSuccess that the class was paid for.
				mainHandler.sendMessage(successMsg);
				break;
			case "8000":
				// 正在处理中
				CommonUtils.showToast(ConfirmSignupClassChargingActivity.this, "正在处理中");
				break;
			case "4000":
				// 交易失败
				CommonUtils.showToast(ConfirmSignupClassChargingActivity.this, "订单支付失败");
				break;
			case "5000":
				// 交易重复处理
				CommonUtils.showToast(ConfirmSignupClassChargingActivity.this, "重复请求");
				break;
			case "6001":
				// 交易取消
				CommonUtils.showToast(ConfirmSignupClassChargingActivity.this, "已取消支付");
				break;
			case "6002":
				// 交易网络未连接
				CommonUtils.showToast(ConfirmSignupClassChargingActivity.this, "网络连接出错");
				break;
			case "6004":
				// 系统未明
				CommonUtils.showToast(ConfirmSignupClassChargingActivity.this, "正在处理中");
				break;
			default:
				CommonUtils.showToast(ConfirmSignupClassChargingActivity.this, "支付失败");
				break;
			}
		}
	};

	@Override
	public void onMessage(int key, String data)
	{
		// Before any branch, the school and lesson fields are copied into classInfo so the success
		// screen receives one object; mSchoolId must parse as an integer.
		classInfo.mRid = Integer.valueOf(schoolInfo.mSchoolId);
		classInfo.mRoomFaceimg = schoolInfo.mSchoolHeadPath;
		classInfo.mRoomName = schoolInfo.mSchoolName;
		classInfo.mLessonId = lessonInfo.mLessonId;
		classInfo.mLessonFaceImg = lessonInfo.mFaceImgPath;
		classInfo.mLessonName = lessonInfo.mLessonName;

		// Key 0 is the code given to AlipayOrderTask, key 1 the code given to ClassOrderTask, and
		// key 11 the code given to the name dialog; any other key only runs the copying above.
		if (key == 0)
		{
			// 支付宝
			classInfo.mDiscount = String.valueOf(0);
			// The cast keeps only the whole part, so a payAmount of 199.9 is stored as 199.
			classInfo.mPayoney = (long) payAmount;
			startAlipay(data);
		} else if (key == 1)
		{
			classInfo.mDiscount = String.valueOf(payAmount);
			classInfo.mPayoney = 0;
			// 报名成功
			Message msg = new Message();
			// arg1 1 tells goToSuccess that no payment was taken.
			msg.arg1 = 1;
			msg.what = 6;
			mainHandler.sendMessage(msg);
		} else if (key == 11)
		{
			usernameText.setText(data);
		}
	}

	@Override
	public void onPosition(int key, int data)
	{
		switch (key)
		{
		case 1:
			// The new index must lie within startDates, because refreshStartTime reads that
			// element.
			selectedDateIndex = data;
			mainHandler.sendEmptyMessage(8);
			break;
		case 12:
			classMinutes = data;
			// Shows the minutes followed by the unit string, for example 90 as "90" plus the
			// minute suffix.
			audioTimeText
					.setText(data + getResources().getString(R.string.jm_min_str));
			break;
		default:
			break;
		}
	}

	private void goToSuccess(int isFree)
	{
		// isFree is 1 for the free order path and 0 after a successful payment.
		SignupClassSuccessActivity.start(instance, classInfo, isFree);
	}
}
