/*
 * Turns JSON arrays and objects from server responses into the app's bean objects: banners, lesson
 * and work types, lessons, teachers, classes, a user, wealth points, daily tasks, and work units
 * with their chapters. Callers get the shared JsonParser from getInstance and pass a Context, the
 * JSON and a target list or bean, which the parser fills in place. Most list parsers return the
 * array length on success and -1 on an empty array or a JSONException, and they report the problem
 * with a toast through the Context. Image fields are built by putting a prefix in front of the
 * image name from the JSON. When a mode flag asks for it, parseLessons, parseTeachers and
 * parseClasses pass each row's introduce text to parseIntroduces, and parseWorkUnits passes each
 * unit's nested list to parseWorkChapters.
 */
package com.norrorix.work.store.utils.json;

import android.content.Context;
import android.util.Log;

import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.bean.DaliyTaskInfo;
import com.norrorix.work.store.bean.HomepagerImageInfo;
import com.norrorix.work.store.bean.IntroduceInfo;
import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.bean.LessonTypeInfo;
import com.norrorix.work.store.bean.TeacherInfo;
import com.norrorix.work.store.bean.UserInfo;
import com.norrorix.work.store.bean.WealthInfo;
import com.norrorix.work.store.bean.WorkChapterInfo;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.bean.WorkIntroduceInfo;
import com.norrorix.work.store.bean.WorkTypeInfo;
import com.norrorix.work.store.bean.WorkUnitInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.ShareTextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Holds the shared parser once getInstance has created it; being public, it can also be read
	 * or replaced directly by other code.
	 */
	public static JsonParser instance;
	
	/**
	 * Creates the parser on the first call and hands back that same object on every later call
	 * while the field stays set.
	 */
	public static JsonParser getInstance(){
		if(null == instance){
			instance = new JsonParser();
		}
		return instance;
	}
	
	// 解析首页数据,返回图片的数量
	public int parseHomePagerImages(Context context, JSONArray jsonHomePagerImgData,
			 ArrayList<HomepagerImageInfo> bannerList, String imgPrefix ) {
		
		// Stays -1 unless the loop finishes, so a JSONException midway returns -1 even though the
		// rows parsed before it are already in bannerList.
		int resultCount = -1;
		
		// This method appends without clearing, so callers that reload must empty bannerList
		// themselves.
		if(jsonHomePagerImgData.length() > 0) {
			try {
				for (int i = 0; i < jsonHomePagerImgData.length(); i++) {
					
					// getJSONObject throws JSONException when an element isn't an object, which
					// jumps to the catch below and skips the rest of the array.
					JSONObject jsonObject = jsonHomePagerImgData.getJSONObject(i);
					HomepagerImageInfo info = new HomepagerImageInfo();
					// The image name is appended to imgPrefix, e.g. prefix "img/" and faceimg
					// "a.jpg" give "img/a.jpg"; a missing faceimg gives just the prefix, since
					// optString returns an empty string.
					info.mFaceImg = imgPrefix + jsonObject.optString("faceimg");
					info.mTitle = ShareTextUtils.formatText(jsonObject.optString("title"));
					info.mLinkUrl = jsonObject.optString("linkurl");
					bannerList.add(info);
				}
				// Reached only after every element was added, so the returned count equals the
				// number of banners this call appended.
				resultCount = jsonHomePagerImgData.length();
			} catch (JSONException e) {
				Log.d("www.store-app.example", e.toString());
				CommonUtils.showToast(context, e.toString());
			}
		} else {
			CommonUtils.showToast(context, "jsonHomePagerImgData data is empty");
		}
		
		return resultCount;
	}
	
	// 解析课程类型
	public int parseLessonTypes(Context context,
			JSONArray jsonLessonTypesData,
			ArrayList<LessonTypeInfo> typeList, String imgPrefix) {
		
		// Unlike the banner and lesson parsers, this one empties typeList before filling it, so
		// the list holds only the latest response.
		int resultCount = -1;
		
		if(null != typeList || typeList.size() !=0 ) {
			typeList.clear();
		}
		
		// On an empty array the list stays cleared, a toast is shown and -1 is returned.
		if(jsonLessonTypesData.length() > 0) {
			try {
				for (int i = 0; i < jsonLessonTypesData.length(); i++) {
					
					JSONObject jsonObject = jsonLessonTypesData.getJSONObject(i);
					
					LessonTypeInfo info = new LessonTypeInfo();
					info.mMainType = jsonObject.optInt("maintype");
					info.mTypeName = ShareTextUtils.formatText(jsonObject.optString("title"));
					info.mLevel = jsonObject.optInt("level");
					info.mSubType = jsonObject.optInt("subtype");
					info.mFaceImg = imgPrefix + jsonObject.optString("faceimg");
					
					typeList.add(info);
				}
				resultCount = jsonLessonTypesData.length();
			} catch (JSONException e) {
				CommonUtils.showToast(context, e.toString());
			}
		} else {
			CommonUtils.showToast(context, "jsonLessonTypesData data is empty");
		}
		
		return resultCount;
	}
	
	// 解析作品类型
	public int parseWorkTypes(Context context, JSONArray jsonWorkTypesData,
			ArrayList<WorkTypeInfo> typeList) {
		// Clears typeList first, like parseLessonTypes, then returns the array length, or -1 with
		// a toast on an empty array or a JSONException.
		int resultCount = -1;
		
		if(null != typeList || typeList.size() !=0 ) {
			typeList.clear();
		}
		
		if(jsonWorkTypesData.length() > 0) {
			try {
				for (int i = 0; i < jsonWorkTypesData.length(); i++) {
					
					JSONObject jsonObject = jsonWorkTypesData.getJSONObject(i);
					
					WorkTypeInfo info = new WorkTypeInfo();
					info.mTypeName = ShareTextUtils.formatText(jsonObject.optString("name"));
					info.mTypeId = jsonObject.optInt("id");
					
					// mIsChoose is set to true here only on the entry at index 0; the other
					// entries keep whatever value a new WorkTypeInfo starts with.
					if(i == 0){
						info.mIsChoose = true;
					}
					
					typeList.add(info);
				}
				resultCount = jsonWorkTypesData.length();
			} catch (JSONException e) {
				CommonUtils.showToast(context, e.toString());
			}
		} else {
			CommonUtils.showToast(context, "jsonWorkTypesData data is empty");
		}
		
		return resultCount;
	}
	
	// 解析课程列表
	public int parseLessons(Context context, JSONArray jsonLessonData,
			ArrayList<LessonInfo> lessonList, String imgPrefix , int mode) {
		// Builds one LessonInfo per element; mode 1 also expands each lesson's introduce text into
		// structured entries.
		int resultCount = -1;
		
		// Appends to lessonList without clearing it, which supports paging. Returns -1 on an empty
		// array or on a JSONException. Rows parsed before the exception stay in the list.
		if(jsonLessonData.length() > 0) {
			try {
				for (int i = 0; i < jsonLessonData.length(); i++) {
					
					JSONObject jsonObject = jsonLessonData.getJSONObject(i);
					
					LessonInfo info = new LessonInfo();
					
					// The prefix and the raw image names are stored separately on the bean, and
					// the full paths are joined further down once both names are read.
					info.mFaceImgPre = imgPrefix;
					info.mLessonId = jsonObject.optInt("id");
					info.mSchoolId = jsonObject.optInt("rid");
					info.mLessonName = ShareTextUtils.formatText(jsonObject.optString("lessonname"));
					info.mFaceImg = jsonObject.optString("faceimg");
					info.mSmallFaceImg = jsonObject.optString("smallfaceimg");
					info.mIntroduce = ShareTextUtils.formatText(jsonObject.optString("introduce"));
					// Only mode 1 fills mIntroduceInfos; when the introduce text isn't a JSON
					// array, parseIntroduces returns 0 and leaves that list empty while the lesson
					// is still added.
					if(mode == 1){
						parseIntroduces(context, info.mIntroduce,info.mIntroduceInfos,imgPrefix);
					}
					
					info.mViewCounts = jsonObject.optLong("viewcounts");
					info.mDemoClassNums = jsonObject.optInt("democlassnums");
					// Prices go through CommonUtils.formatPrice; a missing key makes optDouble
					// return NaN, and that NaN is what formatPrice receives.
					info.mDemoClassMinPrice = CommonUtils.formatPrice(jsonObject.optDouble("democlassminprice"));
					info.mDemoClassUnitPrice = CommonUtils.formatPrice(jsonObject.optDouble("democlassunitprice"));
					info.mDemoClassTotalPrice = CommonUtils.formatPrice(jsonObject.optDouble("democlasstotalprice"));
					info.mOrderClassMinPrice = CommonUtils.formatPrice(jsonObject.optDouble("orderclassminprice"));
					info.mOrderClassTotalPrice = CommonUtils.formatPrice(jsonObject.optDouble("orderclasstotalprice"));
					info.mOrderClassUnitPrice = CommonUtils.formatPrice(jsonObject.optDouble("orderclassunitprice"));
					info.mSortNum = jsonObject.optInt("sortnum");
					info.mMainType = jsonObject.optInt("maintype");
					info.mSubtype = jsonObject.optInt("subtype");
					info.mThirdtype = jsonObject.optInt("thirdtype");
					info.mEnrollCounts = jsonObject.optInt("enrollcounts");
					info.mPayUserCounts = jsonObject.optInt("payusercounts");
					info.mThirdtype = jsonObject.optInt("thirdtype");
					info.mTypeName = ShareTextUtils.formatText(jsonObject.optString("typename"));
					info.mTeacherUserId = jsonObject.optString("teacheruserid");
					info.mAddTime = jsonObject.optString("addtime");
					
					// Full paths are the prefix plus the name, e.g. "img/" and "s.jpg" give
					// "img/s.jpg"; a missing name leaves just the prefix.
					info.mFaceImgPath = info.mFaceImgPre + info.mFaceImg;
					info.mSmallFaceImgPath = info.mFaceImgPre + info.mSmallFaceImg;
					info.mPlayDemoUrl = jsonObject.optString("playdemourl","");
					
					// The discount is the total order price minus the minimum order price,
					// converted back from the formatted values, e.g. 300 and 200 give 100. If
					// either value fails to convert, the catch sets 0 so the row is still added.
					try{
						info.mDisCounts = Long.valueOf(info.mOrderClassTotalPrice) - Long.valueOf(info.mOrderClassMinPrice);
					}
					catch(Exception ex){
						info.mDisCounts = 0L;
					}

					lessonList.add(info);
				}
				resultCount = jsonLessonData.length();
			} catch (JSONException e) {
				Log.d("www.store-app.example", e.toString());
				CommonUtils.showToast(context, e.toString());
			}
		} else {
			CommonUtils.showToast(context, "jsonLessonData data is empty");
		}
		
		return resultCount;
	}
	
	// 解析课程描述
	public int parseIntroduces(Context context, String jsonIntroduces,
			ArrayList<IntroduceInfo> introduceInfos,String imgPrefix) {
		
		// Returns the length of the parsed array, or 0 when the text doesn't parse as a JSON
		// array; the list is cleared first either way, so entries from an earlier call never
		// remain.
		int resultCount = 0;
		introduceInfos.clear();
		try {
			// The description arrives as a string, taken from a row's introduce field, so it is
			// parsed into an array here; a parse failure falls to the outer catch, which swallows
			// it silently.
			JSONArray jsonArray = new JSONArray(jsonIntroduces);
			
			if(jsonArray.length() > 0) {
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						IntroduceInfo info = new IntroduceInfo();
						info.mIsImage = jsonObject.optBoolean("isImage");
						// Each entry is either an image, which needs image, width and height, or a
						// text block, which needs text. These use get* calls, so a missing key
						// throws, shows a toast and ends the loop with the earlier entries kept.
						if (info.mIsImage) {
							info.mImageMd5Path = jsonObject.getString("image");
							info.mImgWidth = jsonObject.getInt("width");
							info.mImgHeight = jsonObject.getInt("height");
							info.mImgPrefix = imgPrefix;
							info.mImagePath = info.mImgPrefix + info.mImageMd5Path;
						}else {
							info.mContent = jsonObject.getString("text");
						}
						
						introduceInfos.add(info);
					}
				} catch (Exception e) {
					CommonUtils.showToast(context, e.toString());
					Log.d("www.store-app.example", "Util.getIntroduceInfos() " + e.toString());
				}
			}
			// The count is the array length, not the number of entries added, so after a failure
			// partway through it can exceed introduceInfos.size().
			resultCount = jsonArray.length();
		} catch (Exception e) {
			//json反序列化失败
		}
		
		return resultCount;
	}
	
	// 解析作品描述
	public int parseWorkIntroduces(Context context, String jsonIntroduces,
			ArrayList<WorkIntroduceInfo> introduceInfos) {
		
        // Follows the same flow as parseIntroduces: clear the list, parse the string as a JSON
        // array, read each entry, and return the array length, or 0 if the text isn't a JSON
        // array.
        int resultCount = 0;
        introduceInfos.clear();
        try {
            JSONArray jsonArray = new JSONArray(jsonIntroduces);

            if (jsonArray.length() > 0) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        
                        WorkIntroduceInfo info = new WorkIntroduceInfo();
                        // title and content are read with getString, so a missing key throws, is
                        // shown as a toast and stops the loop, keeping the entries already added.
                        info.mTitle = jsonObject.getString("title");
                        info.mContent = jsonObject.getString("content");
                        
                        introduceInfos.add(info);
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(context, e.toString());
                    Log.d("www.store-app.example", "Util.getWorkIntroduceInfos() " + e.toString());
                }
            }
            resultCount = jsonArray.length();
        } catch (Exception e) {
            //json反序列化失败
        }

        return resultCount;
    }

	// 解析老师列表
	public int parseTeachers(Context context, JSONArray jsonTeacherData,
			ArrayList<TeacherInfo> teacherList, String imgPrefix,int introduceMode) {
		
		// Appends to teacherList without clearing it and returns the array length, or -1 on an
		// empty array or a JSONException; rows parsed before the exception stay in the list.
		int resultCount = -1;
		
		if(jsonTeacherData.length() > 0) {
			try {
				for (int i = 0; i < jsonTeacherData.length(); i++) {
					
					JSONObject jsonObject = jsonTeacherData.getJSONObject(i);
					
					TeacherInfo info = new TeacherInfo();
					
					// mImgPre keeps the bare prefix on the bean, while faceimg and smallfaceimg
					// get the prefix prepended below, so both stored image fields are full paths.
					info.mImgPre = imgPrefix;
					info.mRid = jsonObject.optInt("rid");
					info.mUserId = jsonObject.optString("userid");
					info.mTypeName = jsonObject.optString("typename");
					info.mTeacherName = ShareTextUtils.formatText(jsonObject.optString("teachername"));
					info.mSex = ShareTextUtils.formatText(jsonObject.optString("sex"));
					info.mShortIntroduce = ShareTextUtils.formatText(jsonObject.optString("short_introduce"));
					info.mIntroduce = ShareTextUtils.formatText(jsonObject.optString("introduce"));
					info.mFaceimg = imgPrefix + jsonObject.optString("faceimg");
					info.mSamllFaceimg = imgPrefix + jsonObject.optString("smallfaceimg");
					info.mMainType = jsonObject.optInt("maintype");
					info.mSubtype = jsonObject.optInt("subtype");
					info.mScore = jsonObject.optInt("score");
					info.mViewCounts = jsonObject.optInt("viewcounts");
					info.mAttendancerate = jsonObject.optInt("attendancerate");
					info.mArea = ShareTextUtils.formatText(jsonObject.optString("area", ""));
					info.mTeacherRealName = ShareTextUtils.formatText(jsonObject.optString("realname", ""));
					info.mWeChat = jsonObject.optString("wxaccount","");
					info.mGraduateSchool = ShareTextUtils.formatText(jsonObject.optString("graduateschool", ""));
					info.mCertificate = ShareTextUtils.formatText(jsonObject.optString("certificate", ""));
					info.mLabel = ShareTextUtils.formatText(jsonObject.optString("label", ""));
					info.mEducation = ShareTextUtils.formatText(jsonObject.optString("education", ""));
					info.mTeacherAge = jsonObject.optString("teacherage", "");
					info.mLessonList = ShareTextUtils.formatText(jsonObject.optString("lessonlist", ""));
					info.mUndergraduateGraduateSchool = ShareTextUtils.formatText(jsonObject.optString("undergraduateschool", ""));

					// introduceMode 1 expands the introduce text. When that text isn't a JSON
					// array, parseIntroduces catches the failure itself and leaves mIntroduceInfos
					// empty, and the teacher row is still added.
					if(introduceMode == 1){
						try {
							parseIntroduces(context, info.mIntroduce, info.mIntroduceInfos, imgPrefix);
						} catch (Exception e) { }

					}
					
					teacherList.add(info);
				}
				resultCount = jsonTeacherData.length();
			} catch (JSONException e) {
				Log.d("www.store-app.example", e.toString());
				CommonUtils.showToast(context, e.toString());
			}
		} else {
			CommonUtils.showToast(context, "jsonTeacherData data is empty");
		}
		
		return resultCount;
	}
	
	// 解析班级列表
	public int parseClasses(Context context, JSONArray jsonClassData,
			                ArrayList<ClassInfo> classList,TeacherInfo teacherInfo,String imgPrefix,int introduceMode) {
		
		// Appends ClassInfo rows and returns the array length, or -1 with a toast on an empty
		// array or a JSONException.
		int resultCount = -1;
		
		if(jsonClassData.length() > 0) {
			try {
				for (int i = 0; i < jsonClassData.length(); i++) {
					
					JSONObject jsonObject = jsonClassData.getJSONObject(i);
					
					ClassInfo info = new ClassInfo();
					
					// When a TeacherInfo is given, that one object is attached to every class in
					// this batch, so a change made through one class shows in all of them.
					if(null != teacherInfo) {
						info.mTeacherInfo = teacherInfo;
					}
					
					info.mImgPre = imgPrefix;
					// Rows carry their id either as id or as classid; a missing or zero id falls
					// back to classid.
					info.mClassId = jsonObject.optInt("id");
					if(info.mClassId == 0){
						info.mClassId = jsonObject.optInt("classid");
					}
					info.mRid = jsonObject.optInt("rid");
					info.mLessonId = jsonObject.optInt("lessonid");
					info.mClassName = ShareTextUtils.formatText(jsonObject.optString("classname"));
					info.mClassMode = jsonObject.optInt("classmode");
					info.mIntroduce = ShareTextUtils.formatText(jsonObject.optString("introduce"));
					if(introduceMode == 1){
						parseIntroduces(context, info.mIntroduce,info.mIntroduceInfos,imgPrefix);
					}
					info.mClassModeName = ShareTextUtils.formatText(jsonObject.optString("classmodename"));
					info.mClassPeriodName = ShareTextUtils.formatText(jsonObject.optString("classperiodname"));
					
					// Keeps the first ten characters of the start date, for example "2020-01-05
					// 08:00:00" becomes "2020-01-05"; a shorter date ("2020-1-05") is kept whole.
					// The end date is kept whole.
					if(jsonObject.optString("startdate").length() > 8) {
						info.mStartDate = jsonObject.optString("startdate").substring(0, Math.min(10, jsonObject.optString("startdate").length()));
					}
					info.mEndDate = jsonObject.optString("enddate");
					
					// Times are cut to hours and minutes, e.g. "08:30:00" becomes "08:30"; a value
					// of five characters or fewer is not copied, so mStartTime or mEndTime keeps
					// the bean's earlier value.
					if(jsonObject.optString("starttime").length() > 5) {
						info.mStartTime = jsonObject.optString("starttime").substring(0, 5);
					}
						
					if(jsonObject.optString("endtime").length() > 5) {
						info.mEndTime = jsonObject.optString("endtime").substring(0, 5);
					}
					
					info.mDemoClass = jsonObject.optInt("democlass");
					info.mEnrollNums = jsonObject.optInt("enrollnums");
					
					info.mClassPeriodId = jsonObject.optInt("classperiod");
					info.mUnitPrice = CommonUtils.formatPrice(jsonObject.optDouble("unitprice"));
					info.mTotalPrice = CommonUtils.formatPrice(jsonObject.optDouble("totalprice"));
					info.mActualPrice = CommonUtils.formatPrice(jsonObject.optDouble("actualprice"));
					info.mDiscount = jsonObject.optString("discount");
					info.mTotalNumber = jsonObject.optInt("totalnumber");
					info.mIsPublish = jsonObject.optInt("ispublish");
					info.mClassCycle = jsonObject.optString("classcycle");
					info.mClassHour = jsonObject.optInt("classhour");
					info.out_trade_no = jsonObject.optString("out_trade_no");
					info.mUserId = jsonObject.optString("userid");
					info.mUserName = ShareTextUtils.formatText(jsonObject.optString("username"));
					info.mLessonName = ShareTextUtils.formatText(jsonObject.optString("lessonname"));
					info.mTypeName = ShareTextUtils.formatText(jsonObject.optString("typename"));
					info.mRoomName = ShareTextUtils.formatText(jsonObject.optString("roomname"));
					info.mPhone = jsonObject.optString("phone");
					info.mUserId = jsonObject.optString("userid");
					// The room and lesson images become full paths by putting imgPrefix in front
					// of the names from the JSON.
					info.mRoomFaceimg = imgPrefix + jsonObject.optString("roomfaceimg");
					info.mLessonFaceImg = imgPrefix + jsonObject.optString("lessonfaceimg");
					info.mPayoney = jsonObject.optLong("paymoney");
					info.mAddTime = jsonObject.optString("addtime");

					//计算价格
					if(info.mDemoClass == 0) {
						CommonUtils.computeDemoPrice(info);
					}
					else{
						CommonUtils.computeOrderPrice(info);
					}
					
					classList.add(info);
				}
				resultCount = jsonClassData.length();
			} catch (JSONException e) {
				Log.d("www.store-app.example", e.toString());
				CommonUtils.showToast(context, e.toString());
			}
		} else {
			CommonUtils.showToast(context, "jsonClassData data is empty");
		}
		
		return resultCount;
	}

	// 解析老师信息
	public int parseTeacher(Context context, JSONObject jsonTeacherObject,
							TeacherInfo teacherInfo) {

		// Fills an existing TeacherInfo from an object whose keys (bindrid, uname, headimg, wx)
		// differ from those of the teacher list rows. It returns 1 without checking anything, and
		// context is not used.
		teacherInfo.mRid = jsonTeacherObject.optInt("bindrid");
		teacherInfo.mImgPre = jsonTeacherObject.optString("headimgpath");
		teacherInfo.mUserId = jsonTeacherObject.optString("userid");
		teacherInfo.mWeChat = jsonTeacherObject.optString("wx");
		teacherInfo.mTeacherName = ShareTextUtils.formatText(jsonTeacherObject.optString("uname"));
		teacherInfo.mSex = jsonTeacherObject.optString("sex");
		teacherInfo.mIdentity = jsonTeacherObject.optInt("identity");
		teacherInfo.mPhone = jsonTeacherObject.optString("phone");
		// The image prefix comes from the JSON itself (headimgpath) rather than from a caller
		// argument, and the small face image reuses the full face image path.
		teacherInfo.mFaceimg = teacherInfo.mImgPre + jsonTeacherObject.optString("headimg");
		teacherInfo.mSamllFaceimg = teacherInfo.mFaceimg;

		return 1;
	}

	// 解析个人信息
	public int parseUser(Context context, JSONObject jsonUserObject,
			UserInfo userInfo) {
		
		// Becomes 1 once every field is copied; it stays -1 only if one of the calls below throws,
		// which also shows a toast.
		int resultCount = -1;
		
		try {
			
			userInfo.mUserId = jsonUserObject.optString("id");
			userInfo.mPassword = jsonUserObject.optInt("password");
			userInfo.mAdId = jsonUserObject.optInt("adid");
			userInfo.mName = ShareTextUtils.formatText(jsonUserObject.optString("uname"));
			userInfo.mAvatarImage = ShareTextUtils.formatText(jsonUserObject.optString("headimg"));
			userInfo.mAvatarImagePre = jsonUserObject.optString("headimgpath");
			// The avatar path is headimgpath followed by headimg, e.g. "h/" and "u.png" give
			// "h/u.png".
			userInfo.mAvatarImagePath = userInfo.mAvatarImagePre + userInfo.mAvatarImage;
			userInfo.mSex = ShareTextUtils.formatText(jsonUserObject.optString("sex"));
			userInfo.mHasOwnerRoom = jsonUserObject.optInt("hasownerroom");
			userInfo.mHasOtherRoom = jsonUserObject.optInt("hasotherroom");
			userInfo.mBindrId = jsonUserObject.optInt("bindrid");
			userInfo.mPhone = jsonUserObject.optString("bindmobile");
			userInfo.mWeChat = jsonUserObject.optString("wx");
			userInfo.mExpired = jsonUserObject.optInt("expired");
			userInfo.mIdentity = jsonUserObject.optInt("identity");
			// mUserId comes from the id key and mRealUserId from the userid key; the two are kept
			// in separate fields.
			userInfo.mRealUserId = jsonUserObject.optString("userid");

			resultCount = 1;
		
		} catch (Exception e) {
			CommonUtils.showToast(context, e.toString());
		}
		
		return resultCount;
	}
	
	// 解析作品列表
	public int parseWorks(Context context, JSONArray jsonWorkData,
			ArrayList<WorkInfo> workList, String imgPrefix) {
		// Appends WorkInfo rows without clearing and returns the array length, or -1 with a toast
		// on an empty array or a JSONException.
		int resultCount = -1;
		
		if(jsonWorkData.length() > 0) {
			try {
				for (int i = 0; i < jsonWorkData.length(); i++) {

					JSONObject jsonObject = jsonWorkData.getJSONObject(i);
					
					WorkInfo info = new WorkInfo();
					
					// The work id is read from coursework_id first and falls back to id when that
					// key is missing or 0, so both response shapes fill mWorkId.
					info.mWorkId = jsonObject.optInt("coursework_id");
					if(info.mWorkId == 0){
						info.mWorkId = jsonObject.optInt("id");
					}
					info.mPress_Name = ShareTextUtils.formatText(jsonObject.optString("press_name"));
					info.mPress_Id = jsonObject.optInt("press_id");
					info.mSubject_Id = jsonObject.optInt("subject_id");
					info.mFaceImg = imgPrefix + jsonObject.optString("faceimg");
					info.mSubject_Name = ShareTextUtils.formatText(jsonObject.optString("subject_name"));
					info.mPressGrade_Id = jsonObject.optInt("pressgrade_id");
					info.mPressGrade_Name = ShareTextUtils.formatText(jsonObject.optString("pressgrade_name"));
					info.mFinishCount = jsonObject.optInt("finishcount");
					info.mUnlockCount = jsonObject.optInt("unlockcount");
					info.mLast_UnitId = jsonObject.optInt("last_unitid");
					info.mLast_SectionId = jsonObject.optInt("last_sectionid");
					info.mSectionCount = jsonObject.optInt("sectioncount");
					info.mUnitCount = jsonObject.optInt("unitcount");
					info.mUpdateTime = jsonObject.optString("updatetime");
					info.mAddTime = jsonObject.optString("addtime");
					info.mIntroduce = ShareTextUtils.formatText(jsonObject.optString("introduce"));
					
					workList.add(info);
				}
				resultCount = jsonWorkData.length();
			} catch (JSONException e) {
				CommonUtils.showToast(context, e.toString());
			}
		} else {
			CommonUtils.showToast(context, "jsonWorkData data is empty");
		}
		return resultCount;
	}

	// 解析财富信息
	public int parseWealth(Context context, JSONArray jsonWealthInfoData,
			WealthInfo wealthInfo) {
		// Fills one WealthInfo rather than a list, and each element overwrites the same fields, so
		// when the array has several elements the last one wins.
		int resultCount = -1;

		if (jsonWealthInfoData.length() > 0) {
			try {
				for (int i = 0; i < jsonWealthInfoData.length(); i++) {

					JSONObject jsonObject = jsonWealthInfoData.getJSONObject(i);

					wealthInfo.mPoints = jsonObject.optInt("points");
					wealthInfo.mTotalPoints = jsonObject.optInt("totalpoints");
					// Consumed points are derived rather than read, e.g. totalpoints 100 and
					// points 30 give 70; missing keys read as 0.
					wealthInfo.mConsumePoints = wealthInfo.mTotalPoints
							- wealthInfo.mPoints;
				}

				resultCount = jsonWealthInfoData.length();
			} catch (JSONException e) {
				CommonUtils.showToast(context, e.toString());
			}
		}
		else {
			CommonUtils.showToast(context, "jsonWealthInfoData data is empty");
		}

		return resultCount;

	}
	
    // 解析任务信息列表
    public int parseDailyTasks(Context context, JSONArray jsonDaliyTaskData,
            ArrayList<DaliyTaskInfo> taskList) {
        // Appends tasks without clearing and returns the array length, or -1 with a toast on an
        // empty array or a JSONException.
        int resultCount = -1;

        if (jsonDaliyTaskData.length() > 0) {
            try {
                for (int i = 0; i < jsonDaliyTaskData.length(); i++) {

                    JSONObject jsonObject = jsonDaliyTaskData.getJSONObject(i);

                    DaliyTaskInfo info = new DaliyTaskInfo();

                    info.mId = jsonObject.optInt("id");
                    info.mName = ShareTextUtils.formatText(jsonObject.optString("name"));
                    info.mPoint = jsonObject.optInt("point");
                    info.mStatus = jsonObject.optInt("status");

                    taskList.add(info);
                }
                resultCount = jsonDaliyTaskData.length();
            } catch (JSONException e) {
                CommonUtils.showToast(context, e.toString());
            }
        } else {
            CommonUtils.showToast(context, "jsonDaliyTaskData data is empty");
        }
        return resultCount;
    }

    // 解析作品的单元列表
    public int parseWorkUnits(Context context, JSONArray jsonWorkUnitData,
            ArrayList<WorkUnitInfo> unitList, boolean needParseChapters) {
        // Appends units, and when needParseChapters is set, fills each unit's chapter list from
        // its nested list array before the unit is added.
        int resultCount = -1;

        if (jsonWorkUnitData.length() > 0) {
            try {
                for (int i = 0; i < jsonWorkUnitData.length(); i++) {

                    JSONObject jsonObject = jsonWorkUnitData.getJSONObject(i);

                    WorkUnitInfo info = new WorkUnitInfo();

                    info.mId = jsonObject.optInt("id");
                    info.mCourseWork_Id = jsonObject.optInt("coursework_id");
                    info.mUnit_Index = jsonObject.optInt("unit_index");
                    info.mSectionCount = jsonObject.optInt("sectioncount");
                    info.mUnit_Name = ShareTextUtils.formatText(jsonObject.optString("unit_name"));
                    info.mUpdateTime = jsonObject.optString("updatetime");
                    info.mAddTime = jsonObject.optString("addtime");

                    //继续解析单元下面的章节信息
                    if(needParseChapters) {
                        // The nested "list" array is passed straight through; a unit without
                        // one gets no chapters.
                        parseWorkChapters(context,jsonObject.optJSONArray("list"),info.mChapters);
                    }
                    unitList.add(info);
                }
                resultCount = jsonWorkUnitData.length();
            } catch (JSONException e) {
                CommonUtils.showToast(context, e.toString());
            }
        } else {
            CommonUtils.showToast(context, "jsonDaliyTaskData data is empty");
        }
        return resultCount;
    }

    // 解析作品的单元里面的具体章节列表
    public int parseWorkChapters(Context context, JSONArray jsonWorkChapterData,
                               ArrayList<WorkChapterInfo> chapterList) {
        // Returns the chapter count for this one unit; parseWorkUnits ignores this return value.
        int resultCount = -1;

        // Appends to the unit's list. A missing or empty array returns -1 and shows a toast, though
        // the unit itself is still added by the caller.
        if (jsonWorkChapterData != null && jsonWorkChapterData.length() > 0) {
            try {
                for (int i = 0; i < jsonWorkChapterData.length(); i++) {

                    JSONObject jsonObject = jsonWorkChapterData.getJSONObject(i);
                    WorkChapterInfo info = new WorkChapterInfo();

                    info.mId = jsonObject.optInt("id");
                    info.mCourseWork_Id = jsonObject.optInt("coursework_id");
                    info.mUnit_Id = jsonObject.optInt("unit_id");
                    info.mSection_Name = ShareTextUtils.formatText(jsonObject.optString("section_name"));
                    info.mIsFinished = jsonObject.optInt("isfinished");
                    info.mIsLock = jsonObject.optInt("islock");
                    info.mUpdateTime = jsonObject.optString("updatetime");
                    info.mAddTime = jsonObject.optString("addtime");
                    info.mPlayUrl = jsonObject.optString("playurl");

                    chapterList.add(info);
                }
                // Reached only when every element was an object, so the count equals the number of
                // chapters this call added to the unit.
                resultCount = jsonWorkChapterData.length();
            } catch (JSONException e) {
                CommonUtils.showToast(context, e.toString());
            }
        } else {
            CommonUtils.showToast(context, "jsonDaliyTaskData data is empty");
        }
        return resultCount;
    }
	
}
