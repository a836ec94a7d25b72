/*
 * Drives the main settings screen. On view creation it loads stored settings, then either starts
 * the floating service or asks for the overlay permission. It wires one shared click listener and
 * one check listener to the rows, and loads ads unless they have been removed. Picker results are
 * written through the application object and pushed to the running service as an action string
 * with MainActivity.sendServiceAction, usually followed by mainActivity.onSettingChanged.
 * mainActivity and app are set in onCreateView and used by every later callback, so none of those
 * callbacks can work before the view exists.
 */
package com.lornerex.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.att.cardadlibrary.AdStore;
import com.att.cardadlibrary.horizontal.HorizontalAdRecycleView;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.DisplaySettingActivity;
import com.lornerex.activity.InitSettingActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.PanelSettingActivity;
import com.lornerex.b.ActivityExitHelper;
import com.lornerex.c.ActionConstants;
import com.lornerex.c.ActionListProvider;
import com.lornerex.d.ControlCenterDialog;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.datamodel.DialogSelectListener;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.f.ActionPickerDialog;
import com.lornerex.f.ColorPickerDialog;
import com.lornerex.f.ConditionalLauncher;
import com.lornerex.f.IconPickerDialog;
import com.lornerex.g.AdLoader;
import com.lornerex.g.BannerAdLoader;
import com.lornerex.g.MemoryUtils;
import com.lornerex.g.NativeAdHelper;
import com.lornerex.g.AdHider;
import com.lornerex.g.ToastHelper;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.facebook.ads.NativeAdLayout;
import com.team.assistivetouch.easytouch.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
	private LorneRexApplication app;
	private SwitchCompat onOffSwitch;
	private MainActivity mainActivity;
	private ViewGroup recordingSettingContainer;
	/**
	 * Request code passed to startActivityForResult when the overlay permission screen is opened.
	 * It is public, static and not final, so any code can reassign it.
	 */
	public static int REQUEST_CODE_OVERLAY = 1234;

	private RelativeLayout lockscreenContainer;
	private SwitchCompat lockscreenSwitch;
	private TextView oneClickText;
	private TextView doubleClickText;
	private TextView longPressText;

	private NativeAdLayout nativeAdContainer;
	private ViewGroup adViewContainer;
	private ViewGroup applovinAdsContainer;

	private ShimmerLayout shimmerAdLayout;
	private TextView adStickText;

	private ViewGroup rootAdsContainer;

	private View cardAdContainer;
	private View adsBoxContainer;

	private View cardViewMore;

	/**
	 * Handles the main on/off switch and the lock delay switch. Turning the main switch on without
	 * overlay permission has two outcomes. On a device that passes isVivoDevice, the switch is
	 * reset and the guide dialog shown. Otherwise the system settings screen opens while the
	 * switch stays checked. onSettingChanged runs on both the on and off paths.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_switch_sw_onoff: {
				if (isChecked) {
					if (!MemoryUtils.hasOverlayPermission(mainActivity)) {
						if (MemoryUtils.isVivoDevice()) {
							// setChecked(false) re-enters this listener with isChecked false. That
							// stops the floating service and calls onSettingChanged before the
							// guide dialog appears.
							onOffSwitch.setChecked(false);
							showPermissionGuideDialog();
						} else {
							requestOverlayPermission();
						}
					} else {
						MainActivity.startFloatingService(mainActivity);
					}
				} else {
					MainActivity.stopFloatingService(mainActivity);
				}
				mainActivity.onSettingChanged();
			}
			break;

			case R.id.main_lock_delay_sw: {
				// The flag is stored before the update action is sent, so the service reads the
				// new value when the action arrives.
				ChargeScreenSettings.getInstance(mainActivity).setLockDelayEnabled(isChecked);
				MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.update.lockdelay");
			}
			break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_main_content, container, false);
		// The cast requires the host activity to be MainActivity; requireActivity throws
		// IllegalStateException if the fragment is not attached.
		mainActivity = (MainActivity) requireActivity();
		app = (LorneRexApplication) requireActivity().getApplicationContext();
		// Settings must be loaded here, before initGestureViews reads the stored gesture actions
		// from app.
		app.loadSettings();
		onOffSwitch = view.findViewById(R.id.main_switch_sw_onoff);
		// The switch is set before the listener is attached below, so these setChecked calls
		// never reach onCheckedListener; the service is started or the permission screen opened
		// directly here instead.
		onOffSwitch.setChecked(true);
		if (!MemoryUtils.hasOverlayPermission(requireActivity())) {
			onOffSwitch.setChecked(false);
			requestOverlayPermission();
		} else {
			MainActivity.startFloatingService(requireActivity());
		}
		// Attached only after the initial state is set. From here on, every setChecked call on
		// this switch runs the service start/stop logic.
		onOffSwitch.setOnCheckedChangeListener(onCheckedListener);
		bindMainClickListeners(view);
		initLockscreenSwitch(view);
		initGestureViews(view);

		recordingSettingContainer = view.findViewById(R.id.main_recording_setting_container);
		recordingSettingContainer.setOnClickListener(clickListener);
		// On API 21 and above, both ancestors of the recording row are shown. Below that, with ads
		// removed, the grandparent section is hidden; otherwise only the row itself is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			((View) recordingSettingContainer.getParent()).setVisibility(View.VISIBLE);
			((View) recordingSettingContainer.getParent().getParent()).setVisibility(View.VISIBLE);
		} else {
			if(MainActivity.adsRemoved){
				((View) recordingSettingContainer.getParent().getParent()).setVisibility(View.GONE);
			}else{
				recordingSettingContainer.setVisibility(View.GONE);
			}
		}

		cardViewMore = view.findViewById(R.id.card_view_more);

		nativeAdContainer = view.findViewById(R.id.native_ad_container);
		adViewContainer = view.findViewById(R.id.adView_container);
		applovinAdsContainer = view.findViewById(R.id.applovin_ads_container);
		shimmerAdLayout = view.findViewById(R.id.shimmer_ad_container);
		adStickText = view.findViewById(R.id.ad_stick);
		rootAdsContainer = view.findViewById(R.id.root_ads_container);
		updateInitSettingVisibility(view);
		// When permission is missing, the check above has already unchecked the switch, so this
		// setChecked(false) changes nothing and fires no listener callback; only the guide dialog
		// is added.
		if (MemoryUtils.isVivoDevice() && !MemoryUtils.hasOverlayPermission(mainActivity)) {
			// Vivo devices get the setup guide dialog instead of the system settings
			onOffSwitch.setChecked(false);
			showPermissionGuideDialog();
		}
		adsBoxContainer = view.findViewById(R.id.main_iv_ads_box_container);
		adsBoxContainer.setOnClickListener(clickListener);

		cardAdContainer = view.findViewById(R.id.layout_card_ad_container);

		// The loaders share the same containers and shimmer placeholder. The shimmer layout is the
		// only view NativeAdHelper gets as clickable.
		if(!MainActivity.adsRemoved){
			AdLoader.load(mainActivity, nativeAdContainer, adViewContainer, applovinAdsContainer, shimmerAdLayout);
			BannerAdLoader.load(mainActivity,adViewContainer,applovinAdsContainer,shimmerAdLayout);
			ArrayList<View> clickableView = new ArrayList<>();
			clickableView.add(shimmerAdLayout);
			NativeAdHelper.load(mainActivity, applovinAdsContainer, clickableView);

			initCardAd(view);
		}
		// Applies the current ads flag once at creation; later changes arrive through the listener
		// below.
		updateLayoutVisibility(MainActivity.adsRemoved);

		mainActivity.setAdVisibilityListener(new MainActivity.AdVisibilityListener() {
			@Override
			public void onAdsRemovedChanged(boolean adsRemoved) {
				// When ads become removed, AdHider clears the ad views before the remaining cards
				// are hidden. When the flag turns false, only updateLayoutVisibility runs.
				if (adsRemoved) {
					AdHider.hideAds(nativeAdContainer, adViewContainer, applovinAdsContainer, shimmerAdLayout,
							adStickText, rootAdsContainer);
				}
				updateLayoutVisibility(adsRemoved);
			}
		});

		return view;
	}

	/**
	 * On accept, a device that passes isVivoDevice gets the setup guide page plus a reminder
	 * toast; any other device gets MainActivity.openPermissionSettings. On decline, the main
	 * switch is unchecked, and onCheckedListener then stops the floating service.
	 */
	public void showPermissionGuideDialog() {

		ConditionalLauncher conditionalLauncher = new ConditionalLauncher(mainActivity);
		conditionalLauncher.setListener(new ConditionalLauncher.OverlayPermissionListener() {
			@Override
			public void onAccept() {
				if (MemoryUtils.isVivoDevice()) {
					MemoryUtils.openUrl(mainActivity, "https://docs.example/setup-guide/vivo");
					ToastHelper.show(mainActivity, mainActivity.getString(R.string.str_permission_remind), Toast.LENGTH_LONG);

				} else {
					MainActivity.openPermissionSettings(mainActivity);
				}
			}

			@Override
			public void onDecline() {
				uncheckOnOffSwitch();
			}
		});
		conditionalLauncher.show();

	}

	/**
	 * Each of these rows goes to clickListener, which chooses its action by the clicked view's id.
	 */
	private void bindMainClickListeners(View view) {
		view.findViewById(R.id.main_switch_container).setOnClickListener(clickListener);

		view.findViewById(R.id.main_init_setting_container).setOnClickListener(clickListener);
		view.findViewById(R.id.main_layout_setting_container).setOnClickListener(clickListener);
		view.findViewById(R.id.main_color_setting_container).setOnClickListener(clickListener);
		view.findViewById(R.id.main_more_detail_container).setOnClickListener(clickListener);

		view.findViewById(R.id.main_floating_icon_setting_theme_container).setOnClickListener(clickListener);
		view.findViewById(R.id.main_floating_icon_setting_display_container).setOnClickListener(clickListener);

	}

	private void updateInitSettingVisibility(View view) {
		// Brand comparison ignores case. The init setting row is only ever made visible here; on
		// other brands it keeps whatever visibility the layout gives it.
		if (Build.BRAND.equalsIgnoreCase("Xiaomi") || Build.BRAND.equalsIgnoreCase("Huawei")
				|| Build.BRAND.equalsIgnoreCase("OPPO") || Build.BRAND.equalsIgnoreCase("Vivo")) {
			view.findViewById(R.id.main_init_setting_container).setVisibility(View.VISIBLE);
		}
	}

	private void initLockscreenSwitch(View view) {
		// The lockscreen switch gets no listener of its own. Its container click changes the
		// stored setting, and onResume copies that setting into the switch.
		lockscreenContainer = view.findViewById(R.id.lockscreen_switch_container);
		lockscreenSwitch = view.findViewById(R.id.lockscreen_switch_sw_onoff);
		lockscreenContainer.setOnClickListener(clickListener);
	}

	private void initGestureViews(View view) {
		view.findViewById(R.id.gesture_click_container).setOnClickListener(clickListener);
		view.findViewById(R.id.gesture_double_click_container).setOnClickListener(clickListener);
		view.findViewById(R.id.gesture_long_click_container).setOnClickListener(clickListener);
		oneClickText = view.findViewById(R.id.gesture_click_tv_second);
		doubleClickText = view.findViewById(R.id.gesture_double_click_tv_second);
		longPressText = view.findViewById(R.id.gesture_long_click_tv_second);

		// Stored gesture values are action codes. Each is boxed and looked up in the action map,
		// and the ActionItem name found there is shown. Every stored code must have an entry in
		// the map.
		oneClickText.setText(ActionListProvider.getActionMap().get(Integer.valueOf(app.getGestureAction("one_click"))).getName());
		doubleClickText.setText(ActionListProvider.getActionMap().get(Integer.valueOf(app.getGestureAction("double_click"))).getName());
		longPressText.setText(ActionListProvider.getActionMap().get(Integer.valueOf(app.getGestureAction("long_press"))).getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume, so the switch shows a state changed in another screen, such
		// as after ChargeScreenDialog was opened.
		lockscreenSwitch.setChecked(ChargeScreenSettings.getInstance(mainActivity).isEnabled());
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_switch_sw_onoff_container:
			case R.id.main_switch_container: {
				// Flipping the switch fires onCheckedListener, so tapping the row behaves exactly
				// like tapping the switch.
				onOffSwitch.setChecked(!onOffSwitch.isChecked());
			}
			break;

			case R.id.lockscreen_switch_container: {
				// Turning the feature off needs confirmation, and only the DISABLE button stores
				// false. Turning it on stores true at once and opens ChargeScreenDialog.
				if (lockscreenSwitch.isChecked()) {
					new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
							.setMessage(getString(R.string.str_charging_screen_disable_notice))
							.setPositiveButton("DISABLE", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ChargeScreenSettings.getInstance(mainActivity).setEnabled(false);
									lockscreenSwitch.setChecked(false);
								}
							}).setNegativeButton(android.R.string.no, null).setIconAttribute(android.R.attr.alertDialogIcon).show();
				} else {
					// The switch is not checked here; it picks up the stored value the next time
					// onResume() re-reads it.
					ChargeScreenSettings.getInstance(mainActivity).setEnabled(true);
					startActivity(new Intent(mainActivity, ChargeScreenDialog.class));
				}
			}
			break;

			case R.id.gesture_click_container:
			case R.id.gesture_long_click_container:
			case R.id.gesture_double_click_container: {
				// The clicked row's id is handed to the picker and returned as viewId. That lets
				// one callback update the right label, preference key and service action for all
				// three gesture rows.
				ActionPickerDialog pickerDialog = new ActionPickerDialog(mainActivity, v.getId());
				pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
				pickerDialog.show(new ActionPickerDialog.ActionSelectListener() {
					@Override
					public void onActionSelected(int viewId, int selectedPosition) {
						// selectedPosition indexes the ordered action list. The map is keyed by
						// action code and is not used here.
						ActionItem actionItem = ActionListProvider.getActionList().get(selectedPosition);
						switch (viewId) {
						case R.id.gesture_click_container: {
							oneClickText.setText(actionItem.getName());
							// Each branch runs in the same order: it updates the label, stores the
							// action code, then tells the service to reload that gesture.
							app.setGestureAction("one_click", actionItem.getAction());
							MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.update.oneclick");
						}
						break;

						case R.id.gesture_double_click_container: {
							doubleClickText.setText(actionItem.getName());
							app.setGestureAction("double_click", actionItem.getAction());
							MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.update.doubleclick");
						}
						break;

						case R.id.gesture_long_click_container: {
							longPressText.setText(actionItem.getName());
							app.setGestureAction("long_press", actionItem.getAction());
							MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.update.longclick");
						}
						break;

						default:
							break;
						}

						// Runs after every selection, even when viewId matches none of the three
						// rows.
						mainActivity.onSettingChanged();
					}
				});

			}
			break;

			case R.id.main_iv_ads_box_container: {
				mainActivity.openAdsBox();
			}
			break;

			case R.id.card_ad_top_container: {
				AdStore.open(mainActivity);
			}
			break;

			case R.id.cc_setting_container: {
				ControlCenterDialog controlCenterDialog = new ControlCenterDialog(mainActivity);
				controlCenterDialog.show(ActionConstants.CONTROL_CENTER);
			}
			break;

			case R.id.cc_install_container: {
				MemoryUtils.openControlCenterInstall(mainActivity);
			}
			break;

			case R.id.main_init_setting_container: {
				startActivity(new Intent(mainActivity, InitSettingActivity.class));
				mainActivity.onSettingOpened();
			}
			break;

			case R.id.main_layout_setting_container: {
				startActivity(new Intent(mainActivity, PanelSettingActivity.class));
				ActivityExitHelper.onNavigate(mainActivity);
				mainActivity.onSettingOpened();
			}
			break;

			case R.id.main_color_setting_container: {
				// The current colour index is passed in so the dialog can mark it as already
				// chosen.
				int colorPos = app.getColorPosition();
				Log.d("TEST", "Background Dialog " + colorPos);

				ColorPickerDialog colorPickerDialog =
						new ColorPickerDialog(mainActivity, android.R.style.Theme_Holo_Dialog_NoActionBar, colorPos);
				colorPickerDialog.show(new DialogSelectListener() {
					@Override
					public void onSelected(int which) {
						// which indexes app.getColors(), and the colour value at that index is
						// what gets stored. For example, which 2 stores getColors()[2].
						app.setBackgroundColor(app.getColors()[which]);
						// Without overlay permission the colour is still saved, but the service is
						// not told; the permission screen opens instead.
						if (!MemoryUtils.hasOverlayPermission(mainActivity)) {
							requestOverlayPermission();
						} else {
							MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.update.color");
						}
					}
				});

				// Runs as soon as the dialog is shown, not when a colour is picked; the same holds
				// for the icon dialog below.
				mainActivity.onSettingChanged();
				break;
			}

			case R.id.main_floating_icon_setting_display_container: {
				startActivity(new Intent(mainActivity, DisplaySettingActivity.class));
				ActivityExitHelper.onNavigate(mainActivity);
				mainActivity.onSettingOpened();
				break;
			}
			case R.id.main_floating_icon_setting_theme_container: {

				IconPickerDialog iconPickerDialog = new IconPickerDialog(mainActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
				iconPickerDialog.show(new DialogSelectListener() {
					@Override
					public void onSelected(int index) {
						// Unlike the colour picker, the chosen index itself is stored as the icon
						// theme.
						app.setIconTheme(index);
						if (!MemoryUtils.hasOverlayPermission(mainActivity)) {
							requestOverlayPermission();
						} else {
							MainActivity.sendServiceAction(mainActivity, "com.lornerex.foregroundservice.action.update.icon");
						}
					}
				});
				mainActivity.onSettingChanged();
				break;
			}

			case R.id.main_more_detail_container: {
				openMoreApps(mainActivity);
				break;
			}

			case R.id.main_recording_setting_container:
				// The recording settings screen opens only when the activity reports the
				// permission as held. Otherwise nothing further happens here.
				if (mainActivity.checkRecordingPermission()) {
					startActivity(new Intent(mainActivity, MainSettingActivity.class));
					ActivityExitHelper.onNavigate(mainActivity);
					mainActivity.onSettingOpened();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Starts two store intents one after the other: a search, then the details page built from
	 * MainActivity.promotedPackage, which ends up on top. There is no catch, so a missing handler
	 * for ACTION_VIEW throws ActivityNotFoundException to the caller.
	 */
	public void openMoreApps(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/search?q=easy%20touch&c=apps"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		activity.startActivity(intent);
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.promotedPackage)));
		ActivityExitHelper.onNavigate(activity);
		ToastHelper.show(activity, "Try new app & experience the difference", Toast.LENGTH_SHORT);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1000 is handled. The floating service is restarted if the main switch
		// is on. Then the recording settings open on a grant, or the denied dialog shows. An empty
		// grantResults, as after a cancelled request, counts as denied.
		if (requestCode == 1000) {
			if (onOffSwitch.isChecked()) {
				MainActivity.startFloatingService(mainActivity);
			}
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivity(new Intent(mainActivity, MainSettingActivity.class));
			} else {
				showPermissionDeniedDialog();
			}

		}
	}

	public void uncheckOnOffSwitch() {
		// The null check covers calls made before onCreateView has assigned the switch, such as
		// from the guide dialog's decline path.
		if (onOffSwitch != null) {
			onOffSwitch.setChecked(false);
		}
	}

	/**
	 * NewApi is suppressed because ACTION_MANAGE_OVERLAY_PERMISSION needs API 23. A missing
	 * settings screen is only logged, and the reminder toast is shown either way.
	 */
	@SuppressLint("NewApi")
	public void requestOverlayPermission() {
		Intent intentPermission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + requireActivity().getPackageName()));
		try {
			startActivityForResult(intentPermission, REQUEST_CODE_OVERLAY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		ToastHelper.show(requireActivity(), getString(R.string.str_permission_remind), Toast.LENGTH_LONG);
	}

	private void showPermissionDeniedDialog() {
		// The dialog cannot be cancelled, so the user must pick a button. Yes calls
		// checkRecordingPermission again; No just closes the dialog.
		new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
				.setTitle(R.string.alert_permission_denied_title).setMessage(R.string.alert_permission_denied_message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mainActivity.checkRecordingPermission();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(false).create().show();
	}

	private void updateLayoutVisibility(boolean adsRemoved){
		// With ads removed, five views are hidden, including rootAdsContainer. Otherwise the
		// more-apps card, card ad and ads box are shown, and rootAdsContainer is left as it is.
		// The lockscreen row is hidden in both cases.
		if(adsRemoved){
			lockscreenContainer.setVisibility(View.GONE);
			cardViewMore.setVisibility(View.GONE);
			rootAdsContainer.setVisibility(View.GONE);
			cardAdContainer.setVisibility(View.GONE);
			adsBoxContainer.setVisibility(View.GONE);
			return;
		}

		lockscreenContainer.setVisibility(View.GONE);
		cardViewMore.setVisibility(View.VISIBLE);
		cardAdContainer.setVisibility(View.VISIBLE);
		adsBoxContainer.setVisibility(View.VISIBLE);
	}

	private void initCardAd (View rootView){
		// The horizontal list is filled, and the top container wired to clickListener (which opens
		// AdStore), only when AdStore reports ads. Otherwise the whole card ad area is hidden.
		if(AdStore.hasAds()){
			Log.d("@@@@@@","initViewPagerCardAd");
			cardAdContainer.setVisibility(View.VISIBLE);
			HorizontalAdRecycleView recycleView = rootView.findViewById(R.id.horizontal_card_ad);
			recycleView.loadAds(mainActivity);
			rootView.findViewById(R.id.card_ad_top_container).setOnClickListener(clickListener);
		}else{
			cardAdContainer.setVisibility(View.GONE);
		}

	}
}
