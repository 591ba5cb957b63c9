/*
 * Shows the chapters of one textbook in a list with an ad row after every fifth chapter and a
 * video strip as the list header, and lets a signed-in user open, download or delete each chapter.
 * The chapter list comes from local storage when present, otherwise from a "GET_CHAPTER_LIST"
 * request whose answer arrives in onAPIResponse, which also handles the OTP check and the video
 * request. Download state is read per row by validateDownloadIcon and written back by local
 * broadcasts from the download side. Actions that need storage permission are parked in
 * chapterStatus and positionlist so onRequestPermissionsResult can resume them.
 */
package com.quavodor.ncert.modules.solutions.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.quavodor.ncert.R;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.application.analytics.AnalyticsResponseCallback;
import com.quavodor.ncert.application.controller.BaseActivity;
import com.quavodor.ncert.application.model.data.AppData;
import com.quavodor.ncert.application.model.listener.OnAPIResponseListener;
import com.quavodor.ncert.application.utilities.MLog;
import com.quavodor.ncert.application.utilities.Utils;
import com.quavodor.ncert.application.validator.FormValidatorBuilder;
import com.quavodor.ncert.modules.common.model.manager.AnalyticManager;
import com.quavodor.ncert.modules.common.model.parser.AnalyticParser;
import com.quavodor.ncert.modules.constants.CommonConstant;
import com.quavodor.ncert.modules.constants.SharedPrefUtils;
import com.quavodor.ncert.modules.download.controller.DownloadService;
import com.quavodor.ncert.modules.download.model.data.DownloadData;
import com.quavodor.ncert.modules.download.model.manager.DownloadChapterManager;
import com.quavodor.ncert.modules.download.model.manager.FileManager;
import com.quavodor.ncert.modules.solutions.model.data.ChapterList;
import com.quavodor.ncert.modules.solutions.model.data.TextBookData;
import com.quavodor.ncert.modules.solutions.model.data.VideoData;
import com.quavodor.ncert.modules.solutions.model.manager.NcertSolutionManager;
import com.quavodor.ncert.modules.solutions.model.manager.OTPManager;
import com.quavodor.ncert.modules.solutions.model.parser.NcertSoutionParser;
import com.quavodor.ncert.modules.solutions.model.parser.OTPParser;
import com.quavodor.ncert.modules.solutions.utils.VerticalSwipeRefresslayout;
import com.quavodor.ncert.modules.user.controller.FillSchoolPromptActivity;
import com.quavodor.ncert.modules.user.controller.ProfileEditActivity;
import com.quavodor.ncert.modules.user.controller.SignUpLoginDialogActivity;
import com.quavodor.ncert.modules.user.model.data.UserProfileData;
import com.quavodor.ncert.modules.user.model.manager.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class ChapterListActivity extends BaseActivity implements OnAPIResponseListener,BaseActivity.onProgressDialogDismissListener {

	/**
	 * Holds the native ad view of an ad row so a recycled ad row can be reused without a fresh
	 * lookup.
	 */
	public class AddViewHolder {

		NativeExpressAdView adView;

		public AddViewHolder(View mContentView) {
			adView =  (NativeExpressAdView) mContentView.findViewById(R.id.adView);

		}

	}

	/**
	 * Binds chapterLists, which mixes chapter rows and ad marker rows, to the ListView. It also
	 * owns the download and OTP dialog flow because those need the row position and the row views.
	 */
	private class ChapterListAdapter extends BaseAdapter {
		private Context context;
		private List<ChapterList> chapterLists;
		private ChapterViewHolder chapterViewHolder;
		private AddViewHolder addViewHolder;
		private final static int TYPE_AD = 1;
		private final static int TYPE_CHAPTER = 2;
		/**
		 * Holds the last status computed by downloadChapter; getView and the click handler use
		 * their own local copies instead.
		 */
		private int position,downlaodStatus;

		public ChapterListAdapter(Context context,
								  List<ChapterList> chapterLists) {
			this.context = context;
			this.chapterLists = chapterLists;
		}
		/**
		 * A row counts as an ad only when its isAddToShow flag is 1, as set by addChapteresTolist;
		 * every other value renders as a chapter.
		 */
		@Override
		public int getItemViewType(int position) {
			ChapterList data=chapterLists.get(position);
			if(data.getIsAddToShow() != 1){
				return TYPE_CHAPTER;
			}
			return TYPE_AD;
		}
		@Override
		public int getCount() {
			return chapterLists.size();
		}

		/**
		 * Returns the position itself, boxed as an Integer; the item click listener casts
		 * getItemAtPosition back to Integer and uses it as an index into chapterLists.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates or reuses a row by type. Ad rows get an ad request. Chapter rows get name,
		 * number and a download icon that reflects validateDownloadIcon: 0 offline, 1 downloading
		 * with spinner, 2 delete.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);
			final AddViewHolder	addHolder;

			if(type == TYPE_AD ){

				// The ListView may hand back a row built for the other type, so the holder class
				// in the tag decides whether the view can be reused or must be inflated again.
				if (convertView == null || convertView.getTag() instanceof ChapterViewHolder)
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.chapter_add_layout,
							parent, false);
					addHolder = new AddViewHolder(convertView);
					convertView.setTag(addHolder);
				} else {
					addHolder = (AddViewHolder) convertView.getTag();
				}

				if (addHolder instanceof AddViewHolder) {
					AdRequest request = new AdRequest.Builder()

							.addTestDevice("YOUR_DEVICE_ID")
							.build();
					addHolder.adView.loadAd(request);
				}

			}else if(type == TYPE_CHAPTER ){
				final ChapterViewHolder holder;
				// Status is recomputed on every bind, so scrolling a row back into view picks up
				// downloads finished or deleted while it was off screen.
				int downlaodStatus = validateDownloadIcon(textbookObj.getTextbookId(),chapterLists.get(position).getId(),
						chapterLists.get(position).getName());
				chapterId=chapterLists.get(position).getId();
				MLog.e(TAG,"getuserdownloaded" + downlaodStatus);
				MLog.e(TAG, "get Chapterid" + chapterLists.get(position).getName());
				MLog.e(TAG, "get textbook name" + textbookObj.getTextBookName());
				if (convertView == null || convertView.getTag() instanceof AddViewHolder) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.adapter_chapter_listing, parent, false);
					holder = new ChapterViewHolder(convertView);
					convertView.setTag(holder);

				} else
					holder = (ChapterViewHolder) convertView.getTag();

				holder.tvChapterName.setText(chapterLists.get(position)
						.getName());
				holder.tvChapterNo.setText(chapterLists.get(position)
						.getFlow() + ".");

				// The spinner is reset on each bind and only switched back on for status 1, so a
				// recycled row never keeps a stale spinner.
				holder.pbDownloadStatus.setVisibility(View.GONE);

				chapterViewHolder = holder;
				MLog.e(TAG, "get Logged In User" + SharedPrefUtils.getLoggedInUser());
				// A stored user id of -1 means nobody is signed in; such users see no download
				// icon at all.
				if (SharedPrefUtils.getLoggedInUser() == -1) {
					holder.ivDownloadStatus.setVisibility(View.GONE);

				}
				else {
					holder.ivDownloadStatus.setVisibility(View.VISIBLE);
					switch (downlaodStatus) {
						case 0:

							holder.ivDownloadStatus.setImageResource(R.drawable.offline_download);
							break;
						case 1:
							holder.ivDownloadStatus.setImageResource(R.drawable.download);
							holder.pbDownloadStatus.setVisibility(View.VISIBLE);
							break;

						case 2:
							holder.ivDownloadStatus.setImageResource(R.drawable.delete);
							break;

						default:
							break;
					}
					// The click handler recomputes the status at click time rather than trusting
					// the value from binding, since a download may have started or finished in
					// between.
					holder.ivDownloadStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							final int downlaodStatus = validateDownloadIcon(textbookObj.getTextbookId(),chapterLists.get(position).getId(),
									chapterLists.get(position).getName());
							switch (downlaodStatus) {
								case 0:
									// Records a pending download for this position before asking
									// for permission, so onRequestPermissionsResult can resume it
									// if the system dialog is shown.
									chapterStatus = 1;
									positionlist = position;
									if (isStoragePermissionGranted()){
										MLog.e(TAG,"position11" + "\t" + position);
										UserProfileData profileData = QuavodorApplication.getInstance()
												.getUserProfileData();
										if (profileData.getIs_mobile_verified() == 1) {
											downloadChapter(position);
										} else {
											showDownloadDialog(position);
										}
									}

									break;

								case 1:
									showShortToast("This chapter is being downloading");
									break;

								case 2:
									showConfirmationDialog(position, holder.ivDownloadStatus);
									sendTrackingEvent("Chapter_Listing", "Content", "Delete_Chapter");
									break;

								default:
									break;
							}
						}
					});
				}


			}
			return convertView;
		}
		/**
		 * Starts one chapter download after re-checking the gate and the current status. Only one
		 * download runs at a time: hasDownloadFinished is cleared here and set back by the
		 * ACTION_CHANGE_DOWNLOAD receiver.
		 */
		private void downloadChapter(int position) {
			if (hasDownloadFinished) {
				downlaodStatus = validateDownloadIcon(textbookObj.getTextbookId(), chapterLists.get(position).getId(),
						chapterLists.get(position).getName());
				MLog.e(TAG, "getuserdownloaded" + downlaodStatus);
				MLog.e(TAG, "position22" + "\t" + position);
				// Only status 0 starts a download; 1 and 2 just explain why nothing happens.
				switch (downlaodStatus) {
					case 0:
						if (Utils.isInternetConnected(ChapterListActivity.this)) {
							ImageView downloadStatus = null;
							ProgressBar progressBar = null;
							// The +1 skips the video header, which occupies child slot 0 when the
							// list is scrolled to the top. For example, position 3 with first
							// visible position 0 is child 4. Null means the row is off screen, so
							// only the stored status is updated.
							View clickedView = lvChapterList.getChildAt(position + 1 - lvChapterList
									.getFirstVisiblePosition());
							if (clickedView != null) {
								downloadStatus = (ImageView) clickedView
										.findViewById(R.id.ivDownloadStatus);
								progressBar = (ProgressBar) clickedView
										.findViewById(R.id.pbDownloadStatus);
							}
							if (progressBar != null) {
								progressBar.setVisibility(View.VISIBLE);
							}
							sendTrackingEvent("Chapter_Listing", "Content", "Download_Chapter");

							// Grade is part of the download request; signed-out users fall back to
							// grade "10".
							String gradeId;
							if (QuavodorApplication.getInstance().getAccountData() != null) {
								gradeId = "" + QuavodorApplication.getInstance().getAccountData()
										.getGradeId();
							} else {
								// for not login users
								gradeId = "10";
							}
							// Cleared before the download starts so a second tap is turned away
							// with "Please wait for download to finish" until the receiver reports
							// the result.
							hasDownloadFinished = false;
							new FileManager().downloadFile(ChapterListActivity.this, manager
											.getDownloadURL(textbookObj.getTextbookId(), chapterLists.get(position)
											.getId()), chapterLists.get(position).getId(), textbookObj.getTextbookId(), gradeId, position
							);
							if (downloadStatus != null) {
								downloadStatus.setImageResource(R.drawable.download);
							}
							DownloadChapterManager downloadChapterManager=new DownloadChapterManager();
							// Stores status 1 so validateDownloadIcon reports "downloading" while
							// DownloadService is running.
							downloadChapterManager.setDownloadStatus(chapterLists.get(position)
									.getId(), textbookObj.getTextbookId(), 1);


						}
						else {
							showShortToast("No Internet Access! Please check your network settings and try again.");
						}
						break;

					case 1:
						showShortToast("This chapter is being downloading");
						break;

					case 2:
						showShortToast("This chapter has been already downloaded");
						break;

					default:
						break;
				}}else
					showShortToast("Please wait for download to finish");

		}
		/**
		 * Builds the number sent for OTP: the ISD code is prepended when it is non-empty and not
		 * the text "null". For example, isd "44" and number "12345" give "4412345".
		 */
		private String addIsdToMobileNumber(UserProfileData profileData) {
			String mobileNumber = profileData.getMobileNumber();
			String isdCode = profileData.getIsd();
			if (isdCode != null && !isdCode.equals("") && !isdCode.equalsIgnoreCase("null")) {
				// The number stays unchanged if it already starts with the ISD digits.
				if (!mobileNumber.startsWith(isdCode)) {
					mobileNumber = isdCode + mobileNumber;
				}
			}
			return mobileNumber;
		}
		/**
		 * Opens the OTP dialog for an unverified mobile number. It starts the 60 second countdown,
		 * sends the first OTP through OtpListenerService, and wires submit, resend and
		 * change-number actions. A verified OTP continues in onAPIResponse under "VERIFY_OTP".
		 */
		private void showDownloadDialog(final int position) {
			positionlist = position;
			confirmDialog = new Dialog(ChapterListActivity.this);
			confirmDialog.setContentView(R.layout.dialog_otp);
			TextView dialogTitle= (TextView)confirmDialog.findViewById(R.id.dialog_otp_tittle1);
			final TextView changePhoneNumber=(TextView)confirmDialog.findViewById(R.id.textViewchangePhoneNumber);
			TextView textViewTime = (TextView) confirmDialog
					.findViewById(R.id.textViewTime);
			final EditText otpEdittext = (EditText) confirmDialog.findViewById(R.id.editTextOtp);
			final UserProfileData  profileData=	QuavodorApplication.getInstance().getUserProfileData();

			// The countdown label doubles as the resend button; it only reacts once its text reads
			// "Resend OTP".
			resetCounter(textViewTime);



			// A resend restarts the countdown, so another resend is possible only after a further
			// 60 seconds.
			textViewTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((TextView) v).getText().toString().trim()
							.equals("Resend OTP")) {
						String mobileNumber = addIsdToMobileNumber(profileData);
						context.startService(OtpListenerService.getOtpServiceIntent(
								context, mobileNumber, String.valueOf(profileData.getQuavodorUserID())));

						resetCounter((TextView) v);
					}
				}
			});

			// With no stored mobile number, no OTP is sent and the title keeps its layout text.
			if (!TextUtils.isEmpty(profileData.getMobileNumber())) {
				String mobileNumber = addIsdToMobileNumber(profileData);
				String newMessage="We have sent you an OTP on "+mobileNumber;
				dialogTitle.setText(newMessage);
				context.startService(OtpListenerService.getOtpServiceIntent(context, mobileNumber, String.valueOf(profileData.getQuavodorUserID())));

			}
			// Tapping the OTP field and tapping the button both submit the entered code.
			otpEdittext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					verifyOtp(otpEdittext, profileData,confirmDialog);

				}
			});


			Button dialogButton = (Button) confirmDialog.findViewById(R.id.btDownload);
			dialogButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					verifyOtp(otpEdittext, profileData,confirmDialog);
				}
			});

			// Changing the number leaves this screen for the profile editor. The textbook is
			// passed along in the extras, and this activity finishes.
			changePhoneNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserManager manager = new UserManager();
					UserProfileData userData=manager.getUserProfile();
					Bundle extras = new Bundle();
					// Strips the ISD prefix from the profile before its number is used as the
					// editor hint.
					editMobNumber(userData);
					extras.putInt("clicked_profile_item_to_edit_key",
							R.id.llMobileNumber);
					extras.putString("selected_profile_item_to_edit_key",
							"Mobile Number");
					extras.putString("selected_profile_item_to_edit_hint_key",
							userData.getMobileNumber());
					extras.putSerializable("textbook",textbookObj );
					openActivity(ProfileEditActivity.class, extras);
					sendTrackingEvent("Profile", "Content", "Mobile_Number");
					finish();

				}
			});

			confirmDialog.show();
		}
		/**
		 * Removes the ISD code from the profile's number so the edit screen shows it bare.
		 * Only a leading ISD code is removed, so "4412345" with isd "44" becomes "12345".
		 */
		private void editMobNumber(UserProfileData userProfile) {
			String isdString = userProfile.getIsd();
			String mobile = userProfile.getMobileNumber();
			if (isdString != null && !isdString.equals("")
					&& !isdString.equalsIgnoreCase("null")) {
				if (mobile.startsWith(isdString)) {
					String originalMobile = mobile.substring(isdString.length());
					userProfile.setMobileNumber(originalMobile);
				}
			}
		}
		/**
		 * Starts a 60 second countdown that ticks each second and ends by setting the label to
		 * "Resend OTP".
		 */
		private void resetCounter(final TextView textViewTime) {
			new CountDownTimer(60000, 1000) {

				public void onTick(long millisUntilFinished) {
					// Shows the seconds part of the remaining time: total seconds minus whole
					// minutes times 60. For example, 42000 ms left shows "Waiting for OTP 42 s".
					textViewTime.setText("Waiting for OTP"
							+ String.format(" %d s", TimeUnit.MILLISECONDS
							.toSeconds(millisUntilFinished)
							- TimeUnit.MINUTES
							.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes(millisUntilFinished))));
				}

				public void onFinish() {
					textViewTime.setText("Resend OTP");
				}
			}.start();
		}
		/**
		 * Sends the entered code to the server when the validator accepts it; the result is
		 * handled in onAPIResponse.
		 */
		private void verifyOtp(EditText otpEdittext,
									   UserProfileData profileData,Dialog confirmDialog) {
			if (TextUtils.isEmpty(otpEdittext.getText().toString().trim())) {
				showShortToast("Please enter OTP");
			} else {
				// When the validator rejects the code but the profile is already verified, the
				// download proceeds at once and the dialog closes; otherwise the user sees "wrong
				// OTP".
				if (FormValidatorBuilder.buildAppFormValidator(
						(BaseActivity) context).isOtpValid(
						ChapterListActivity.this, otpEdittext)) {
					String otpCode = otpEdittext.getText().toString();
					OTPManager otpManager = new OTPManager(
							new OTPParser(), ChapterListActivity.this);
					String mobileNumber = addIsdToMobileNumber(profileData);
					otpManager.verifyOtp("VERIFY_OTP", String.valueOf(profileData.getQuavodorUserID()),
							otpCode, mobileNumber, context);
				}
				else {
					if(profileData.getIs_mobile_verified() == 1) {
						downloadChapter(positionlist);
						confirmDialog.dismiss();

					}else {
						showLongToast("wrong OTP");


					}

				}
			}
		}
		/**
		 * Caches the four views of a chapter row; it is stored as the row's tag, which getView
		 * also uses to tell chapter rows from ad rows.
		 */
		public class ChapterViewHolder {
			public TextView tvChapterNo, tvChapterName;
			public ImageView ivDownloadStatus;
			public ProgressBar pbDownloadStatus;

			public ChapterViewHolder(View xmlView) {
				tvChapterNo = (TextView) xmlView.findViewById(R.id.tvChapterNo);
				tvChapterName = (TextView) xmlView.findViewById(R.id.tvChapterName);
				ivDownloadStatus = (ImageView) xmlView.findViewById(R.id.ivDownloadStatus);
				pbDownloadStatus = (ProgressBar) xmlView.findViewById(R.id.pbDownloadStatus);
			}
		}
	}
	private static final String TAG = "ChapterListActivity";
	private ListView lvChapterList;
	private NcertSolutionManager manager;
	private List<ChapterList> chapterLists = new ArrayList<ChapterList>();
	private TextBookData textbookObj;
	private Context context;
	/**
	 * True when no download is in flight; it starts true in onCreate and gates downloadChapter.
	 */
	private boolean hasDownloadFinished;
	/**
	 * Set once the user dismisses the progress dialog; from then on onAPIResponse ignores every
	 * response, because the activity is finishing.
	 */
	private boolean isDialogismissed;
	private BroadcastReceiver broadcastReceiver;

	private VerticalSwipeRefresslayout mSwipeRefreshLayout;
	/**
	 * Shared instance used by validateDownloadIcon to read the stored per-chapter status.
	 */
	DownloadChapterManager downloadChapterManager=new DownloadChapterManager();
	private int chapterId;
	private Dialog confirmDialog;
	private boolean onItemClickenable;
	/**
	 * chapterStatus records which action waits for storage permission: 0 opens the chapter, 1
	 * downloads it, 2 deletes it. positionlist is the chapterLists index it applies to.
	 */
	private int chapterStatus=0,positionlist;
	/**
	 * key and downloadData are shared scratch fields, written by both validateDownloadIcon and
	 * deleteData. The key has the form grade_textbook_chapter, for example "8_12_34".
	 */
	private String key;
	private DownloadData downloadData  ;
	String gradeId;
	private Toolbar mToolbar;
	private List<VideoData> videolist;
	private ProgressBar progressBar;
	private RecyclerView videolistView;
	/**
	 * The video strip inflated as the ListView header; it contains the horizontal RecyclerView and
	 * is why row children are offset by one.
	 */
	ViewGroup header ;
    AdView mAdView;

	/**
	 * Requires a "textbook" TextBookData extra. Receivers are registered before any request is
	 * sent, so download broadcasts are not missed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_listing);
		context = this;
		hasDownloadFinished = true;
		registerReceivers();
		manager = new NcertSolutionManager(new NcertSoutionParser(), this);

		textbookObj = (TextBookData) getIntent().getExtras().getSerializable(
				"textbook");
		initlizeUi();
		MLog.e(TAG, "oncreate called");
		setupToolbar();
		trackChapterList();
		// Starts from an empty list so the ad rows inserted by addChapteresTolist are not doubled.
		chapterLists.clear();
		List<ChapterList> chapterListArrayList = manager
				.getChapterList(textbookObj
						.getTextbookId());
		// Stored chapters are shown at once. Otherwise a blocking "Loading.." dialog stays up
		// until the server response rebuilds the list.
		if (chapterListArrayList != null && chapterListArrayList.size() > 0) {
			MLog.e(TAG, "chapterListArrayListsise" + chapterListArrayList.size());
			addChapteresTolist(chapterListArrayList);

			lvChapterList.setAdapter(new ChapterListAdapter(this, chapterLists));
			showVideo();
		} else {
			showProgressDialog("Loading..", this);
			manager.getChapterList("GET_CHAPTER_LIST",
					textbookObj.getTextbookId());
		}
		sendScreenView("chapter_listing");
		initFireBaseAnaltics("chapter_listing");
		if (QuavodorApplication.getInstance().getAccountData() != null) {
			gradeId = "" + QuavodorApplication.getInstance().getAccountData()
					.getGradeId();
		}

		trackUserActivity();



	}

	/**
	 * Fills the video header. A list already loaded is filtered again; otherwise videos for the
	 * user's grade are requested as "request_videos" while the spinner shows. Offline, the strip
	 * is hidden.
	 */
	private void showVideo() {
		if(Utils.isInternetConnected(context)){

			// videolist is kept across list rebuilds, so a refresh does not fetch videos again.
			if (videolist != null) {
				extractVideos();

			} else {
				progressBar.setVisibility(View.VISIBLE);
                header.findViewById(R.id.horizontal_recycler_view).setVisibility(View.GONE);
				// Signed-out users take the grade chosen while logged out; everyone else uses the
				// account's grade.
				if(QuavodorApplication.getInstance().getAccountData() == null && SharedPrefUtils.getLoggedInUser()==-1 ){
					// for not login users
                    gradeId =String.valueOf(QuavodorApplication.getInstance().getLoggedoutGrade().getId());

                }else {
                    gradeId =""+QuavodorApplication.getInstance().getAccountData().getGradeId();
                }

				manager.getSubjectVideos("request_videos",gradeId);
			}
		}
		else{
            header.findViewById(R.id.horizontal_recycler_view).setVisibility(View.GONE);
		}
	}

	/**
	 * Appends chapters to chapterLists and inserts an ad marker before every fifth chapter after
	 * the first. With 12 chapters, ad rows go before chapter indexes 5 and 10, giving 14 rows, and
	 * chapter 5 ends up at list index 6.
	 */
	private void addChapteresTolist(List<ChapterList> chapterListArrayList) {
		int i=0;
		for (ChapterList chapter : chapterListArrayList) {
			// The i != 0 check keeps an ad from leading the list.
			if(i % 5 == 0  && i!= 0 ){
				ChapterList  adRow = new ChapterList();
				adRow.setIsAddToShow(1);
				chapterLists.add(adRow);
				chapterLists.add(chapter);
			}else
				chapterLists.add(chapter);

			i++;
		}
	}
	/**
	 * Re-enables item clicks, which the item click listener turns off after one tap so repeated
	 * taps do not open several screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		onItemClickenable = true;
		if (mAdView != null) {
			mAdView.resume();
		}

	}

	private void trackUserActivity(){
		// Track User Activity
		AnalyticManager analyticManager = new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback());
		analyticManager.trackUserActivity("Chapter List Screen", null, String.valueOf(textbookObj.getTextbookId()));
	}
	/**
	 * Reports the screen visit with the textbook id, or with no id when the textbook is missing.
	 */
	public void trackChapterList(){
		AnalyticManager analyticManager = new AnalyticManager(new AnalyticParser(), new AnalyticsResponseCallback());
		if (textbookObj != null) {
			analyticManager.trackUserActivity("Chapter List Screen", null, String.valueOf(textbookObj.getTextbookId()));
		} else {
			analyticManager.trackUserActivity("Chapter List Screen", null, null);
		}

	}

	/**
	 * The ad view is destroyed before the activity itself. The broadcast receiver is removed last
	 * so broadcasts stop reaching a finished screen.
	 */
	@Override
	protected void onDestroy() {

		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();

		MLog.e(TAG, "On destroy called");
		unregisterReceivers();
	}

	/**
	 * Listens on the local broadcast bus for three actions: close-screens and profile-update both
	 * finish this screen, and change-download updates one row's icon and releases the download
	 * gate.
	 */
	private void registerReceivers() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.meritnaton.ACTION_CLOSE_SCREENS");
		intentFilter.addAction("com.meritnaton.ACTION_CHANGE_DOWNLOAD");
		intentFilter.addAction("com.meritnaton.ACTION_PROFILE_UPDATE");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MLog.e(TAG, "On download statu" + intent.getAction());
				if (intent.getAction().equals("com.meritnaton.ACTION_CLOSE_SCREENS")) {
					finish();
				}
				// Only broadcasts for this textbook with a non-zero chapter id and a clickedIndex
				// other than -1 are applied.
				if (intent.getAction().equals("com.meritnaton.ACTION_CHANGE_DOWNLOAD")) {
					if (intent
							.getIntExtra("sendTextbookid", 0) == textbookObj.getTextbookId()) {
						// change value if chapter list screen
						if (intent.getIntExtra("sendChapterId", 0) != 0) {
							View clickedView = null;
							int clickedIndex = intent.getIntExtra("clickedIndex", -1);
							if (clickedIndex != -1) {
								// clickedIndex is treated as a chapterLists index; the +1 skips
								// the header row, as in downloadChapter.
								clickedView = lvChapterList
										.getChildAt(clickedIndex + 1 - lvChapterList
												.getFirstVisiblePosition());
								MLog.e(TAG, "new clickedView" + clickedView);
								if (clickedView != null) {
									ImageView downloadStatus = (ImageView) clickedView
											.findViewById(R.id.ivDownloadStatus);
									ProgressBar progressBar = (ProgressBar) clickedView
											.findViewById(R.id.pbDownloadStatus);

									// A download status of 0 means the chapter is not stored: the
									// icon returns to offline. If "noDownloadAvailable" is "true",
									// the user is told no data was found. A status of 2 switches
									// the icon to delete.
									if (intent.getIntExtra("downloadstatus", -1) == 0) {
										chapterLists.get(clickedIndex)
												.setIsChapterDownloaded(0);
										downloadStatus
												.setImageResource(R.drawable.offline_download);
										String noDownload=intent.getStringExtra("noDownloadAvailable");
										if(noDownload!=null&&noDownload.equals("true")) {
											showLongToast("No data found! Please try after some time ");
										}
									} else if (intent.getIntExtra("downloadstatus", -1) == 2) {
										chapterLists.get(clickedIndex)
												.setIsChapterDownloaded(2);
										downloadStatus
												.setImageResource(R.drawable.delete);

									}
									// The spinner hides for any reported status, including values
									// other than 0 and 2.
									progressBar.setVisibility(View.GONE);
								}
								// Released even when the row is off screen, so the next download
								// can start.
								hasDownloadFinished = true;
							}
						}
					}
				}
				if (intent.getAction().equals("com.meritnaton.ACTION_PROFILE_UPDATE")) {
					finish();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver, intentFilter);
	}

	/**
	 * Nulling the receiver makes a second call harmless.
	 */
	private void unregisterReceivers() {
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	@Override
	public void setupToolbar() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(R.drawable.arrow_back);
		mToolbar.setTitle(textbookObj.getTextBookName());
		mToolbar.setTitleTextColor(Color.WHITE);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				sendTrackingEvent("Chapter_Listing", "Header", "Back");

			}
		});



	}

	/**
	 * Looks up the views, adds the video header, sets the horizontal video layout, and installs
	 * the refresh and item-click listeners.
	 */
	private void initlizeUi() {
		mSwipeRefreshLayout = (VerticalSwipeRefresslayout) findViewById(R.id.swipeRefreshLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1) ;
		progressBar.setVisibility(View.GONE);
		lvChapterList = (ListView) findViewById(R.id.lvChapterList);

		LayoutInflater inflater = getLayoutInflater();
		// The header is added before any adapter is set, which is why getAdapter later returns a
		// HeaderViewListAdapter that is unwrapped to reach ChapterListAdapter.
		header = (ViewGroup) inflater.inflate(R.layout.videolayout, lvChapterList, false);
		lvChapterList.addHeaderView(header, null, false);
		lvChapterList.setHeaderDividersEnabled(true);
		lvChapterList.setDividerHeight(2);
		videolistView = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager
				.setOrientation(LinearLayoutManager.HORIZONTAL);
		videolistView.setLayoutManager(linearLayoutManager);
		mAdView = (AdView) findViewById(R.id.adView);

		// Pull to refresh asks the server again; the spinner is stopped at the end of
		// onAPIResponse, or here right away when offline.
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if(! Utils.isInternetConnected(context)){
							showLongToast("No Internet Access! Please check your network settings and try again.");
							if(mSwipeRefreshLayout != null) {
								mSwipeRefreshLayout.setRefreshing(false);
							}
						} else {
							manager.getChapterList("GET_CHAPTER_LIST",
									textbookObj.getTextbookId());
						}
					}
				});
		lvChapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				MLog.e(TAG, "On Item clicked");
				// One click is handled per resume; the flag is cleared after the click whether it
				// opened a chapter or the login screen.
				if(onItemClickenable){
					// The position counts the header, but getItemAtPosition goes through the
					// header wrapper, which passes back the adapter's own position as an Integer
					// index into chapterLists.
					Integer chapterIndex=(Integer)lvChapterList.getItemAtPosition(position);
					if (SharedPrefUtils.getLoggedInUser() == -1) {
						Intent loginIntent = new Intent(ChapterListActivity.this,
								SignUpLoginDialogActivity.class);
						loginIntent.putExtra("ischapterclicked", true);
						startActivityForResult(loginIntent, CommonConstant.REQUEST_TAG_LOGIN);

					} else {

						sendTrackingEvent("Chapter_Listing", "Content", "Select_Chapter");
						positionlist=chapterIndex;
						chapterStatus = 0;
						if (isStoragePermissionGranted()) {
							movetoAnswerActivity(chapterIndex);
						}
					}
					onItemClickenable=false;
				}

			}
		});

	}


	/**
	 * Opens the answers screen for the chapter at chapterIndex in chapterLists, passing textbook
	 * id, chapter id and chapter name.
	 */
	private void movetoAnswerActivity(int chapterIndex) {
		Intent i = new Intent(ChapterListActivity.this, AnswerActivity.class);
		i.putExtra("textbookId", textbookObj.getTextbookId());
		i.putExtra("chapterId",
				chapterLists.get(chapterIndex).getId());
		i.putExtra("chapterName",
				chapterLists.get(chapterIndex).getName());
		ChapterListActivity.this.startActivity(i);
	}



	/**
	 * Returns true when writing to storage is already allowed. On Android 6.0 and later a missing
	 * permission triggers the system request and returns false, and the pending action resumes in
	 * onRequestPermissionsResult.
	 */
	public boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG,"Permission is granted");
				return true;
			} else {

				Log.v(TAG,"Permission is revoked");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return false;
			}
		}
		else { //permission is automatically granted on sdk<23 upon installation
			Log.v(TAG,"Permission is granted");
			return true;
		}
	}

	/**
	 * Resumes the action saved in chapterStatus for positionlist once storage access is granted.
	 * The request code is not checked, so any permission result takes this path.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//resume tasks needing this permission
		if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
			Log.v(TAG, "Permission: "+permissions[0]+ "was "+grantResults[0]);
			// Status 0 opens the chapter. Status 1 downloads directly for a verified number, or
			// first shows the OTP dialog.
			if(chapterStatus == 0) {
				movetoAnswerActivity(positionlist);
			}
			else if(chapterStatus == 1){
				UserProfileData profileData = QuavodorApplication.getInstance()
						.getUserProfileData();
				if(profileData.getIs_mobile_verified()==1) {
					((ChapterListAdapter) ((HeaderViewListAdapter) lvChapterList.getAdapter()).getWrappedAdapter()).downloadChapter(positionlist);
				}
				else {
					((ChapterListAdapter) ((HeaderViewListAdapter) lvChapterList.getAdapter()).getWrappedAdapter()).showDownloadDialog(positionlist);
				}
			}
			else if(chapterStatus == 2){
				// The delete case reads the row's icon through the visible child, again offset by
				// one for the header, and resets it to offline.
				View clickedView = lvChapterList.getChildAt(positionlist  + 1- lvChapterList
						.getFirstVisiblePosition());

					deleteData(positionlist);
					ImageView downloadStatus = (ImageView) clickedView
							.findViewById(R.id.ivDownloadStatus);
					chapterLists.get(positionlist)
							.setIsChapterDownloaded(0);
					downloadStatus
							.setImageResource(R.drawable.offline_download);
				sendTrackingEvent("Chapter_Listing", "Content", "Delete_Chapter");




			}

		} else {

			// When permission is refused, only opening a chapter still goes ahead, and only while
			// online.
			if (chapterStatus == 0 && Utils.isInternetConnected(context)) {
				movetoAnswerActivity(positionlist);
			}
		}
	}

	/**
	 * Routes every server response by request tag: chapter list, OTP verification and videos.
	 * Failed calls with codes 10002 or 140011 reopen the sign-in screen; other failures go to
	 * handleCommonErrors. Pull to refresh always stops at the end.
	 */
	@Override
	public void onAPIResponse(AppData appData, String requestTag) {
		if(!isDialogismissed){
			if (appData != null) {

				if (appData.isSucceeded()) {
					if (requestTag.equals("GET_CHAPTER_LIST")) {
						if (appData != null && appData.isSucceeded()) {

							// The response list is copied into chapterList, with the textbook id
							// set on each entry, because chapterLists is cleared below before the
							// ad rows are inserted again.
							chapterLists = (List<ChapterList>) appData.getData();
							ArrayList<ChapterList> chapterList = new ArrayList<ChapterList>();
							for (ChapterList chapterObject : chapterLists) {
								chapterObject.setTextBookId(textbookObj.getTextbookId());
								chapterList.add(chapterObject);
							}
							if (manager == null) {
								manager = new NcertSolutionManager();
							}
							// Saves the fresh chapters locally so the next visit can show them
							// without the loading dialog.
							createAndUpdateChapterList(chapterList);

							chapterLists.clear();
							addChapteresTolist(chapterList);
							lvChapterList.setAdapter(new ChapterListAdapter(this, chapterLists));
							showVideo();
							hideProgressDialog();
						} else {
							hideProgressDialog();
							handleCommonErrors(appData);


						}

					} else if (requestTag.equals("VERIFY_OTP")) {

						if (appData != null && appData.isSucceeded()) {
							// After a verified OTP, the profile is marked verified and stored. The
							// dialog closes and the download waiting at positionlist starts.
							boolean isOtpVerified = (Boolean) appData.getData();
							if (isOtpVerified) {

								UserProfileData profileData = QuavodorApplication.getInstance().getUserProfileData();
								profileData.setIs_mobile_verified(1);
								new UserManager().updateUserProfileData(profileData,
										"is_mobile_verified");
								showLongToast("Mobile number verified");
								confirmDialog.dismiss();
								((ChapterListAdapter) ((HeaderViewListAdapter) lvChapterList.getAdapter()).getWrappedAdapter()).downloadChapter(positionlist);

							}

						} else {
							hideProgressDialog();
							handleCommonErrors(appData);
						}
					} else if (requestTag.equals("request_videos")) {
						// The video spinner is hidden and the strip shown before the result is
						// checked; an empty result hides the strip again.
						progressBar.setVisibility(View.GONE);
                        header.findViewById(R.id.horizontal_recycler_view).setVisibility(View.VISIBLE);
						if (appData != null && appData.isSucceeded()) {
							videolist = (List<VideoData>) appData.getData();
							if (videolist.size() > 0) {
								extractVideos();

							} else {
                                header.findViewById(R.id.horizontal_recycler_view).setVisibility(View.GONE);

							}
						} else {
							hideProgressDialog();
							handleCommonErrors(appData);


						}
					}





				}

				else {
					if(appData.getErrorCode()==10002||appData.getErrorCode()==140011) {
						Intent loginIntent = new Intent(ChapterListActivity.this,
								SignUpLoginDialogActivity.class);
						loginIntent.putExtra("ischapterclicked", true);
						startActivityForResult(loginIntent, CommonConstant.REQUEST_TAG_LOGIN);
					}else {
						handleCommonErrors(appData);
					}
				}
			}

			// Runs for every handled response, including null data, so the refresh spinner never
			// stays on.
			if(mSwipeRefreshLayout != null){
				mSwipeRefreshLayout.setRefreshing(false);
			}


		}
	}

	/**
	 * Shows up to three videos whose subject id matches the textbook's subject, followed by a
	 * marker item with showapplayout set. If none match, the strip is hidden.
	 */
	private void extractVideos() {

		List<VideoData> subjectList=new ArrayList<VideoData>();
		for (VideoData videoObject : videolist) {
			// Subject ids arrive as strings and are parsed to int for the comparison.
			if(Integer.valueOf(videoObject.getSubject_id()) == textbookObj.getSubjectId()){
				subjectList.add(videoObject);
			}
		}
		if(subjectList != null && subjectList.size() > 0){
			if(subjectList.size() > 3 ) {
				// subList is a view of subjectList, so adding the marker through it inserts it at
				// index 3 of the backing list. For example, 5 matches give 3 videos plus the
				// marker.
				List<VideoData> subjectListLocal =subjectList.subList(0,3);
				VideoData data = new VideoData();
				data.setShowapplayout(true);
				subjectListLocal.add(data);
				videoAdapter adapter = new videoAdapter(this, subjectListLocal);
				videolistView.setAdapter(adapter);
				hideProgressDialog();
			}else{
				VideoData data = new VideoData();
				data.setShowapplayout(true);
				subjectList.add(data);
				videoAdapter adapter = new videoAdapter(ChapterListActivity.this, subjectList);
				videolistView.setAdapter(adapter);
				hideProgressDialog();
			}

		} else
			header.findViewById(R.id.horizontal_recycler_view).setVisibility(View.GONE);

	}

	/**
	 * Writes server chapters to local storage, updating when any rows already exist for this
	 * textbook and inserting otherwise.
	 */
	private void createAndUpdateChapterList(ArrayList<ChapterList> chapterList) {

		List<ChapterList> chapterListArrayList = manager
				.getChapterList(textbookObj
						.getTextbookId());
		if (chapterListArrayList.size() > 0) {
			// update chapterList
			manager.updateChapterdata(chapterList);
		} else { // else create chapterList
			manager.saveChapterdata(chapterList);

		}

	}

	@Override
	public void onInternalServerError(String message, String requestTag) {
		hideProgressDialog();
		showLongToast(message);
	}

	@Override
	public void onAPIParsingException(JSONException e, String requestTag) {
		hideProgressDialog();
		showLongToast(e.toString());
	}

	/**
	 * Asks before deleting a stored chapter. "No" only logs an event. "Yes" records the pending
	 * delete, then deletes at once if storage access is already granted.
	 */
	private void showConfirmationDialog(final int position, final ImageView ivDownloadStatus) {

		AlertDialog.Builder confirmDialogDelete = new AlertDialog.Builder(ChapterListActivity.this);
		confirmDialogDelete.setMessage("Do you want to delete the saved solutions for this chapter?");

		confirmDialogDelete.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendTrackingEvent("Chapter_Listing", "Content", "Delete_Chapter_No");
			}
		});

		confirmDialogDelete.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				chapterStatus = 2;
				positionlist=position;
				if (isStoragePermissionGranted()) {
					deleteData(position);
					ivDownloadStatus.setImageResource(R.drawable.offline_download);
				}


			}
		});
		confirmDialogDelete.show();
	}
	/**
	 * Removes a stored chapter. Cached question data is deleted when the serialized download map
	 * has the chapter's key, the chapter's files are always removed, and the stored status is set
	 * back to 0.
	 */
	private void deleteData(int position) {
		// The grade comes from the account data, unlike validateDownloadIcon, which uses the
		// gradeId field.
		String gradeId = "" + QuavodorApplication.getInstance().getAccountData().getGradeId();
		key = gradeId+"_"+textbookObj.getTextbookId()+"_"+chapterLists.get(position).getId();
		try {
			downloadData=  (DownloadData) new DownloadChapterManager().getDeSerializedBeanObject(ChapterListActivity.this, key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(downloadData != null && downloadData.getDataMap() != null && downloadData.getDataMap().containsKey(key)){
			new NcertSolutionManager().deleteChapterQuestionData(textbookObj.getGradeId(), textbookObj.getTextbookId(), chapterLists.get(position).getId(), ChapterListActivity.this);
		}

		new FileManager().deleteTextbook(textbookObj.getTextbookId(),
				chapterLists.get(position).getId());
		sendTrackingEvent("Chapter_Listing", "Content", "Delete_Chapter_Yes");
		DownloadChapterManager downloadChapterManager=new DownloadChapterManager();
		downloadChapterManager.setDownloadStatus(chapterLists.get(position)
				.getId(), textbookObj.getTextbookId(), 0);

	}

	/**
	 * Returns 2 when the chapter's directory exists or its key is in the serialized download map.
	 * It returns 1 when neither holds but DownloadService is running and the stored status is 1,
	 * and 0 otherwise. For example, no files and an idle service give 0 even if the stored status
	 * is 1.
	 */
	public int validateDownloadIcon(final int textbookId, final int chapterId, final String chapterName) {
		String dirName = "textbooksolution";
		// The serialized download data is only reloaded when gradeId is known.
		if (gradeId != null) {
			key = gradeId + "_" + textbookObj.getTextbookId() + "_" + chapterId;
			try {
				downloadData = (DownloadData) new DownloadChapterManager().getDeSerializedBeanObject(ChapterListActivity.this, key);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		int downlaodStatus = downloadChapterManager.getDownloadStatus(chapterId,
				textbookId);
		boolean chapterExists = new FileManager().isDirExists(textbookId, chapterId, dirName);
		if ( !chapterExists && (downloadData == null || downloadData.getDataMap() == null
					|| !downloadData.getDataMap().containsKey(key))) {
				if(DownloadService.isServiceRunning && downlaodStatus ==1){
					return 1;
				}else
					return 0;
			}else{
				return 2;
			}

	}


	/**
	 * Called when the user dismisses the progress dialog; later server responses are ignored and
	 * the screen closes.
	 */
	@Override
	public void progressDialogDismissed() {
		isDialogismissed = true;
		finish();

	}

	/**
	 * Tells other screens listening for ACTION_BOARD_REFRESH to reload after a sign-in.
	 */
	private void refreshActivities() {
		Intent intent = new Intent();
		intent.setAction("com.meritnaton.ACTION_BOARD_REFRESH");

		LocalBroadcastManager.getInstance(ChapterListActivity.this)
				.sendBroadcast(intent);
	}
	/**
	 * Handles a sign-in started from a chapter tap. A signed-in user without a school id, or with
	 * an empty or "0" one, is sent to the school prompt under the same request code. Otherwise
	 * other screens are refreshed and rows are rebound so the download icons appear.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.e(TAG, "request Code" + requestCode);
		MLog.e(TAG, "result Code" + resultCode);
		if (requestCode == CommonConstant.REQUEST_TAG_LOGIN && resultCode == CommonConstant.RESPONSE_CODE_CHAPTER_CLICKED) {

			if (SharedPrefUtils.getLoggedInUser() != -1) {
				int isLoggedIn = new UserManager().isLoggedIn();
				if (isLoggedIn == 1) {

					if (QuavodorApplication.getInstance().getAccountData() != null
							&& QuavodorApplication.getInstance().getUserProfileData() != null
							&& (QuavodorApplication.getInstance().getUserProfileData()
							.getSchoolId() == null
							|| QuavodorApplication.getInstance().getUserProfileData()
							.getSchoolId().equals("") ||
							QuavodorApplication.getInstance().getUserProfileData()
									.getSchoolId().equals("0"))) {

						Intent schoolPromptIntent = new Intent(ChapterListActivity.this,
								FillSchoolPromptActivity.class);
						schoolPromptIntent.putExtra("ischapterclicked", true);
						startActivityForResult(schoolPromptIntent, CommonConstant.REQUEST_TAG_LOGIN);


					} else {
						ChapterListActivity.ChapterListAdapter adapter = (ChapterListActivity.ChapterListAdapter) ((HeaderViewListAdapter) lvChapterList.getAdapter()).getWrappedAdapter();
						refreshActivities();
						adapter.notifyDataSetChanged();

					}

				}
			}
		}

	}

	/**
	 * The ad is paused before the activity pauses, matching the resume call in onResume.
	 */
	@Override
	public void onPause() {
		if(mAdView != null){
			mAdView.pause();
		}

		super.onPause();
	}
}
