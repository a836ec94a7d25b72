/*
 * Fragment that edits one page of six action slots; the "page" argument picks the main list (0) or
 * the setting list (1). onCreate must run first: it loads the application's actions and takes that
 * page's list into actionItems. onCreateView then finds each slot's container, icon and label by
 * building resource names, and refreshIcons draws them from the list. Tapping a slot opens
 * ActionDialog. The chosen item replaces that slot's entry, and saveAction stores the list under
 * the page's key, asks the running service to update, and redraws.
 */
package com.lornerex.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.lornerex.c.ActionListProvider;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.dialog.ActionDialog;
import com.lornerex.e.PrefsManager;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.lornerex.service.LorneRexService;
import com.lornerex.g.MemoryUtils;
import com.team.assistivetouch.easytouch.R;

import java.util.ArrayList;

public class PanelSettingFragment extends Fragment {
    /**
     * Only 0 and 1 are handled by onCreate and onCreateView; the value comes from the fragment
     * arguments.
     */
    int page;
    private LorneRexApplication app;
    Activity activity;
    private ArrayList<ActionItem> actionItems;
    private RelativeLayout popupMain;
    private RelativeLayout popupSetting;
    /**
     * The three arrays stay parallel: index i holds the views whose resource names use the number
     * i + 1, so slot 0 maps to menu_sub_1_container, menu_sub_1 and menu_tv_1.
     */
    private LinearLayout[] subContainers = new LinearLayout[6];
    private ImageView[] subIcons = new ImageView[6];
    private TextView[] subLabels = new TextView[6];

    /**
     * Replaces the entry by removing and then inserting at the same index, so the list keeps its
     * size. For position 2, the old third item goes and the new one takes index 2. The list is
     * persisted under "list_main_1" for page 0 and "list_setting_1" for page 1.
     */
    private void saveAction(ActionItem actionItem, int position) {
        this.actionItems.remove(position);
        this.actionItems.add(position, actionItem);
        int currentPage = this.page;
        if (currentPage == 0) {
            this.app.saveActionList("list_main_1", this.actionItems);
            for (ActionItem savedItem : this.actionItems) {
                if (savedItem == null) {
                    Log.d("TEST", "Save action NULL");
                } else {
                    Log.d("TEST", "Save action " + savedItem.getName());
                }
            }
        } else if (currentPage == 1) {
            this.app.saveActionList("list_setting_1", this.actionItems);
        }
        // The service is told to reload only if it is enabled and running (see sendServiceAction);
        // the redraw happens either way.
        sendServiceAction("com.lornerex.foregroundservice.action.update.list");
        refreshIcons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // app is assigned in onCreate(Bundle), which must have run before the view is built.
        Log.i("TIME_FRAGMENT", "creat view " + app.getMainActions().size());

        View view = inflater.inflate(R.layout.panel_fragment_layout, container, false);

        this.popupMain = (RelativeLayout) view.findViewById(R.id.popup_main_container);
        this.popupSetting = (RelativeLayout) view.findViewById(R.id.popup_setting_container);
        TextView textView = (TextView) view.findViewById(R.id.panel_fragment_tv_title);

        ImageView tmpImg = view.findViewById(R.id.panel_fragment_ic_keyboard_arrow_left);
        tmpImg.setColorFilter(
                getResources().getColor(R.color.icon_setting),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        tmpImg = view.findViewById(R.id.panel_fragment_ic_keyboard_arrow_right);
        tmpImg.setColorFilter(
                getResources().getColor(R.color.icon_setting),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        // Both cases look up the same resource names, but each searches only inside its own popup
        // container, so they resolve to that page's views.
        switch (this.page) {
            case 0:
                textView.setText("1/2 MAIN");
                this.popupMain.setVisibility(View.VISIBLE);
                this.popupSetting.setVisibility(View.GONE);
                for (int i = 0; i < this.subIcons.length; i++) {
                    Resources resources = getResources();
                    int number = i + 1;
                    // For i = 2 this looks up "menu_sub_3_container", "menu_sub_3" and
                    // "menu_tv_3"; findViewById returns null if a name has no match in this
                    // container.
                    this.subContainers[i] = (LinearLayout) this.popupMain.findViewById(resources.getIdentifier("menu_sub_" + number + "_container", "id", requireActivity().getPackageName()));
                    this.subIcons[i] = (ImageView) this.popupMain.findViewById(getResources().getIdentifier("menu_sub_" + number, "id", requireActivity().getPackageName()));
                    this.subContainers[i].setOnClickListener(this.slotClickListener);
                    this.popupMain.findViewById(getResources().getIdentifier("sub_" + (i + 1) + "_container", "id", requireActivity().getPackageName())).setBackgroundResource(R.drawable.icon_setting_bg);
                    this.subLabels[i] = (TextView) this.popupMain.findViewById(getResources().getIdentifier("menu_tv_" + (i + 1), "id", requireActivity().getPackageName()));
                    this.subLabels[i].setTextColor(getResources().getColor(R.color.icon_setting));
                }
                break;
            case 1:
                textView.setText("2/2 SETTING");
                this.popupMain.setVisibility(View.GONE);
                this.popupSetting.setVisibility(View.VISIBLE);
                for (int i = 0; i < this.subIcons.length; i++) {
                    Resources resources = getResources();
                    int number = i + 1;
                    this.subContainers[i] = (LinearLayout) this.popupSetting.findViewById(resources.getIdentifier("menu_sub_" + number + "_container", "id", requireActivity().getPackageName()));
                    this.subIcons[i] = (ImageView) this.popupSetting.findViewById(getResources().getIdentifier("menu_sub_" + number, "id", requireActivity().getPackageName()));
                    this.subContainers[i].setOnClickListener(this.slotClickListener);
                    this.popupSetting.findViewById(getResources().getIdentifier("sub_" + (i + 1) + "_container", "id", requireActivity().getPackageName())).setBackgroundResource(R.drawable.icon_setting_bg);
                    this.subLabels[i] = (TextView) this.popupSetting.findViewById(getResources().getIdentifier("menu_tv_" + (i + 1), "id", requireActivity().getPackageName()));
                    this.subLabels[i].setTextColor(getResources().getColor(R.color.icon_setting));
                }
                // The setting layout has a seventh slot container that this page does not use, so
                // it is hidden.
                this.popupSetting.findViewById(R.id.menu_sub_7_container).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Runs after the arrays are filled, because bindSlot reads the icon and label views stored
        // above.
        refreshIcons();
        return view;
    }

    /**
     * Binds subIcons.length (six) slots. actionItems must hold at least six entries, or get(i)
     * throws IndexOutOfBoundsException.
     */
    public void refreshIcons() {
        int i = 0;
        while (true) {
            ImageView[] icons = this.subIcons;
            if (i < icons.length) {
                bindSlot(icons[i], this.subLabels[i], this.actionItems.get(i));
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * A null item shows the "None" label and the add icon. Otherwise the item's name and icon are
     * shown, and the label is hidden when the name is empty.
     */
    public void bindSlot(ImageView imageView, TextView textView, ActionItem actionItem) {
        if (actionItem != null) {
            if (textView != null) {
                textView.setText(actionItem.getName());
                if (actionItem.getName().equals("")) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            }
            imageView.setImageDrawable(actionItem.getIcon());
            // Codes 1004–1007 and 1010 force image level 1. Codes 1008 and 1012 set the level from
            // isChecked and replace the label with a fixed text. Any other code keeps the
            // drawable's current level.
            switch (actionItem.getAction()) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    imageView.setImageLevel(1);
                    break;
                case 1008:
                    imageView.setImageLevel(actionItem.isChecked());
                    textView.setText("Screen Rotation");

                    break;
                case 1012:
                    imageView.setImageLevel(actionItem.isChecked());
                    textView.setText("Sound Mode");
                    break;
            }
            // The rotation is set on every bind, not only for 1022, so a slot that held a 1022
            // item does not stay turned once it holds another item.
            if (actionItem.getAction() == 1022) {
                imageView.setRotation(90.0f);
            } else {
                imageView.setRotation(0.0f);
            }
        } else {
            textView.setText("None");
            imageView.setImageResource(R.drawable.action_add_setting);
        }
        // Applied after either branch, so the tint covers whichever drawable was just set,
        // including the add icon.
        imageView.getDrawable().setColorFilter(getResources().getColor(R.color.icon_setting), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadActions runs before the page's list is read, so getMainActions and getSettingActions
        // return the loaded lists.
        this.app = (LorneRexApplication) requireActivity().getApplicationContext();
        this.app.loadActions();
        this.activity = requireActivity();

        // requireArguments throws if the fragment was created without arguments; a missing "page"
        // key gives 0.
        this.page = requireArguments().getInt("page", 0);

        switch (this.page) {
            case 0:
                this.actionItems = this.app.getMainActions();
                break;
            case 1:
                this.actionItems = this.app.getSettingActions();
                break;
        }
    }

    /**
     * Sends the action string to LorneRexService only when MainActivity.serviceEnabled is set and
     * MemoryUtils reports the service running. A NullPointerException in the check or the start is
     * caught and dropped.
     */
    public void sendServiceAction(String action) {
        try {
            if (MainActivity.serviceEnabled && MemoryUtils.isServiceRunning(requireActivity())) {
                Intent intent = new Intent(requireActivity(), LorneRexService.class);
                intent.setAction(action);
                requireActivity().startService(intent);
            }
        } catch (NullPointerException ignored) {
        }
    }

    private View.OnClickListener slotClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Find the slot whose container was tapped.
            int i = 0;
            // Compares the tapped view's id against the names menu_sub_1_container up to
            // menu_sub_8_container; if none matches, slot stays 0.
            for (int j = 0; j < 8; j++) {
                if (view.getId() == PanelSettingFragment.this.getResources().getIdentifier("menu_sub_" + (j + 1) + "_container", "id", PanelSettingFragment.this.requireActivity().getPackageName())) {
                    i = j;
                    break;
                }
            }
            // Copied into a final local so the dialog callbacks below, which run later, can
            // capture the slot index.
            final int slot = i;
            ActionDialog dialog = new ActionDialog(PanelSettingFragment.this.requireActivity(), PanelSettingFragment.this.page);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            dialog.setOnActionSelectedListener(new ActionDialog.OnActionSelectedListener() {
                public void onActionSelected(int position) {
                    // position indexes the catalogue that ActionListProvider returns for this
                    // page, so the dialog must list its actions in that same order.
                    final ActionItem actionItem = ActionListProvider.getActions(PanelSettingFragment.this.page).get(position);
                    // Action 1031 is saved at once only when the "setup_screen_record" preference
                    // is true; otherwise the user first has to confirm a setup prompt.
                    if (actionItem != null && actionItem.getAction() == 1031) {
                        boolean isSetup = PrefsManager.getInstance(PanelSettingFragment.this.activity).getBoolean(
                                "setup_screen_record", false);

                        if(isSetup){
                            PanelSettingFragment.this.saveAction(actionItem, slot);
                        }else{

                            // The alert cannot be dismissed by back or an outside tap. OK opens
                            // MainSettingActivity and then saves the action to the slot; Cancel
                            // leaves the slot unchanged.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PanelSettingFragment.this.activity, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                            builder.setTitle(PanelSettingFragment.this.getString(R.string.str_screen_recording_setup)).setMessage(PanelSettingFragment.this.getString(R.string.str_screen_recording_setup_message)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    PanelSettingFragment.this.activity.startActivity(new Intent(PanelSettingFragment.this.activity, MainSettingActivity.class));
                                    PanelSettingFragment.this.saveAction(actionItem, slot);
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                }
                            });
                            builder.create().show();
                        }

                    } else {
                        // Every other choice, including a null item, is saved directly; a null
                        // entry is later drawn as "None" by bindSlot.
                        PanelSettingFragment.this.saveAction(actionItem, slot);
                    }
                }
            });
        }
    };
}
